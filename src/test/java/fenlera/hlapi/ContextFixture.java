package fenlera.hlapi;

import org.junit.After;
import org.junit.Before;

import fenlera.hdapi.Device;
import fenlera.hdapi.HDException;
import fenlera.hdapi.Scheduler;
import fenlera.visapi.PhantomDevice;

/**
 * Opens the default device with a current HL context for each test, and closes both.
 */
public abstract class ContextFixture {

    protected int hhd;
    protected Context context;

    @Before
    public void openContext() throws HDException {
        hhd = Device.initDevice(PhantomDevice.DEFAULT_PHANTOM);
        context = Context.createContext(hhd);
        // Made current, so HLAPI calls in tests act on this context without naming it.
        context.makeCurrent();
    }

    @After
    public void closeContext() throws HDException {
        // Teardown reverses setup: the context goes before the device it was created on.
        context.delete();
        Device.disableDevice(hhd);
        Scheduler.stop();
    }
}
