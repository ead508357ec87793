package fenlera.visapi;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

import fenlera.OH;
import fenlera.hdapi.Device;
import fenlera.hdapi.HDException;
import fenlera.hdapi.Scheduler;
import fenlera.hdapi.SchedulerCallback;
import fenlera.hdapi.misc.CallbackCode;
import fenlera.hdapi.misc.CapabilityParameter;
import fenlera.hlapi.Context;

/**
 * PhantomDevice instance represents single phantom device. 
 * Haptic callback function can be used for the communication between model and phantom.
 */
public class PhantomDevice
{

	public static final String DEFAULT_PHANTOM = "Default PHANToM";

	protected int hhd = Device.INVALID_HANDLE;
	private VisApiCallback visCallback;
	/**
	 * Counts devices that run on the shared scheduler; it starts with the first and stops when
	 * this returns to zero.
	 */
	private static int devicesCount = 0;
	/**
	 * Static so every instance guards the same count and the scheduler is started or stopped once.
	 */
	private static final Object schedulerLock = new Object();
	/**
	 * Handle of the callback scheduled for haptic rendering.
	 */
	protected long callbackHandle;
	/**
	 * This is a user-defined haptic rendering callback.
	 * It is only replaced by the haptic thread between callback executions.
	 */
	private volatile HapticCallback extCallback;
	/**
	 * This proxy object is is a variable to which the user can save
	 * his callback for next scheduled call without the blocking call
	 * of setCallback method.
	 */
	private volatile HapticCallback extCallbackProxy;

	protected final double[] doubleBuff = new double[DataTransfer.DOUBLE_BUFFER_SIZE];
	
	/**
	 * Laid out by DataTransfer offsets: 50 doubles of 8 bytes each, 400 bytes. Direct, so native
	 * code can reach its memory.
	 */
	protected final DoubleBuffer doubleNioBuff = ByteBuffer.allocateDirect(DataTransfer.DOUBLE_BUFFER_SIZE * Double.BYTES).asDoubleBuffer();

	protected final Point3d force = new Point3d();
	protected final Point3d torque = new Point3d();
	protected final Point3d position = new Point3d();
	protected final Point3d lastPosition = new Point3d();
	protected final Point3d velocity = new Point3d();
	protected final Point3d lastVelocity = new Point3d();

	protected final double[] transformMatrix = new double[16];
	protected final Transform3D transform = new Transform3D();
	protected final Transform3D lastTransform = new Transform3D();
	
	public static final boolean NIO_MODE = true;
	
	/**
	 * Method creates new instance of phantom device
	 * 
	 * @param deviceName
	 *            Name of the device.
	 * @throws HDException
	 */
	public PhantomDevice(String deviceName) throws HDException
	{
		OH.init();
		
		System.out.println("doubleNioBuff.isDirect(): " + doubleNioBuff.isDirect());
		// Stays -1 if this throws; the instance is then never built.
		hhd = Device.initDevice(deviceName);
		
		visCallback = new VisApiCallback();

		Device.enable(CapabilityParameter.FORCE_OUTPUT, true);
		// With the HL API no scheduler callback is registered and the count is untouched, so no
		// HapticCallback runs; destroy mirrors this branch.
		if (OH.isHLApiAvailable())
		{
			// create context for the initialized device
			Context context = Context.createContext(hhd);
			context.makeCurrent();
		} else
		{
			// Registered before the scheduler is started for the first device.
			callbackHandle = scheduleCallback(visCallback,
					Scheduler.getDefaultPriority());
			synchronized (schedulerLock)
			{
				if (devicesCount == 0)
				{
					Scheduler.start();
				}
				devicesCount++;
			}
		}
	}

	/**
	 * Returns the callback now in use, which lags setCallback until the next tick.
	 */
	public HapticCallback getCallback()
	{
		return extCallback;
	}

	/**
	 * Sets haptic callback for future use. The callback will be used with next
	 * call of haptic render loop. This call is non-blocking.
	 * 
	 * Haptic callback function can be used for the communication between model
	 * and phantom. Callback function is called in haptic thread
	 * so it allows user to do his own haptic rendering. Callback function can
	 * be used to perform following operations: get values of position,
	 * transform, velocity (and other ones) from PhantomDevice, set force,
	 * set torque
	 * 
	 * @param callback
	 *            to be set
	 */
	public void setCallback(HapticCallback callback)
	{
		/* Set a callback proxy that will be ignored before its set to extCallback. */
		extCallbackProxy = callback;
	}

	/**
	 * @return the lastPosition of phantom device
	 */
	public Point3d getLastPosition()
	{
		return lastPosition;
	}

	/**
	 * @return the lastTransform of phantom device
	 */
	public Transform3D getLastTransform()
	{
		return lastTransform;
	}

	/**
	 * @return the lastVelocity of phantom device
	 */
	public Point3d getLastVelocity()
	{
		return lastVelocity;
	}

	/**
	 * @return current position of phantom device
	 */
	public Point3d getPosition()
	{
		// These getters return live objects that pullData overwrites every tick; read them inside
		// the callback or copy them.
		return position;
	}

	/**
	 * @return current orientation of phantom device
	 */
	public Transform3D getTransform()
	{
		return transform;
	}

	/**
	 * @return current velocity of phantom device
	 */
	public Point3d getVelocity()
	{
		return velocity;
	}

	/**
	 * Sets force to be sent to phantom.
	 * 
	 * @param force
	 *            to be set
	 */
	public void setForce(Point3d force)
	{
		// Values are copied, so the caller may reuse its Point3d; they are written out by pushData
		// after the callback returns.
		this.force.set(force);
	}

	/**
	 * Sets torque to be sent to phantom.
	 * 
	 * @param torque
	 *            to be set
	 */
	public void setTorque(Point3d torque)
	{
		this.torque.set(torque);
	}

	/**
	 * Cleans up phantom devices
	 */
	public void destroy()
	{
		if (OH.isHLApiAvailable())
		{
			Device.disableDevice(hhd);

		} else
		{
			Device.disableDevice(hhd);
			try
			{
				// Failures are ignored so the count still drops and the last device can still stop
				// the scheduler.
				Scheduler.unschedule(callbackHandle);
			} catch (HDException e)
			{
			}
			synchronized (schedulerLock)
			{
				devicesCount--;
				// Only the last remaining device stops the shared scheduler.
				if (devicesCount == 0)
				{
					try
					{
						Scheduler.stop();
					} catch (HDException e)
					{
					}
				}
			}
		}

	}

	private native long scheduleCallback(SchedulerCallback callback, int priority)
			throws HDException;

	/*
	 * for setting the proxy callback callbacks between context switches.
	 */
	private class VisApiCallback implements SchedulerCallback
	{
		/**
		 * Runs on the haptic thread once per scheduler tick.
		 */
		public int callback(Object userData)
		{
			// Pull before and push after, so the callback sees this tick's state and its force
			// goes out in the same tick. The swap below happens after the callback returns, so a
			// callback is never replaced mid-run; a new one first runs on the next tick.
			if (extCallback != null)
			{
				pullData();
				extCallback.callback(PhantomDevice.this);
				pushData();
			}
			/*
			 * Swap callbacks outside the callback execution.
			 */
			extCallback = extCallbackProxy;
			// keep the callback scheduled
			return CallbackCode.CONTINUE;
		}

	}

	private void pushData()
	{
		// Force takes doubles 44 to 46, torque 47 to 49.
		doubleNioBuff.put(DataTransfer.FORCE_OFFSET, force.x);
		doubleNioBuff.put(DataTransfer.FORCE_OFFSET + 1, force.y);
		doubleNioBuff.put(DataTransfer.FORCE_OFFSET + 2, force.z);
		doubleNioBuff.put(DataTransfer.TORQUE_OFFSET, torque.x);
		doubleNioBuff.put(DataTransfer.TORQUE_OFFSET + 1, torque.y);
		doubleNioBuff.put(DataTransfer.TORQUE_OFFSET + 2, torque.z);
	}

	private void pullData()
	{
		// Position takes doubles 0 to 2, last position 3 to 5, velocity 6 to 8 and last velocity 9
		// to 11.
		position.x = doubleNioBuff
				.get(DataTransfer.CURRENT_POSITION_OFFSET);
		position.y = doubleNioBuff
				.get(DataTransfer.CURRENT_POSITION_OFFSET + 1);
		position.z = doubleNioBuff
				.get(DataTransfer.CURRENT_POSITION_OFFSET + 2);

		lastPosition.x = doubleNioBuff
				.get(DataTransfer.LAST_POSITION_OFFSET);
		lastPosition.y = doubleNioBuff
				.get(DataTransfer.LAST_POSITION_OFFSET + 1);
		lastPosition.z = doubleNioBuff
				.get(DataTransfer.LAST_POSITION_OFFSET + 2);

		velocity.x = doubleNioBuff
				.get(DataTransfer.CURRENT_VELOCITY_OFFSET);
		velocity.y = doubleNioBuff
				.get(DataTransfer.CURRENT_VELOCITY_OFFSET + 1);
		velocity.z = doubleNioBuff
				.get(DataTransfer.CURRENT_VELOCITY_OFFSET + 2);

		lastVelocity.x = doubleNioBuff
				.get(DataTransfer.LAST_VELOCITY_OFFSET);
		lastVelocity.y = doubleNioBuff
				.get(DataTransfer.LAST_VELOCITY_OFFSET + 1);
		lastVelocity.z = doubleNioBuff
				.get(DataTransfer.LAST_VELOCITY_OFFSET + 2);

		// the device matrix is column-major, Transform3D expects row-major
		transformMatrix[0] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET);
		// Output index r*4+c reads input c*4+r, so element 1 reads offset 4 and element 4 reads
		// offset 1.
		transformMatrix[1] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 4);
		transformMatrix[2] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 8);
		transformMatrix[3] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 12);
		transformMatrix[4] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 1);
		transformMatrix[5] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 4 + 1);
		transformMatrix[6] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 8 + 1);
		transformMatrix[7] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 12 + 1);
		transformMatrix[8] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 2);
		transformMatrix[9] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 4 + 2);
		transformMatrix[10] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 8 + 2);
		transformMatrix[11] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 12 + 2);
		transformMatrix[12] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 3);
		transformMatrix[13] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 4 + 3);
		transformMatrix[14] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 8 + 3);
		transformMatrix[15] = doubleNioBuff
				.get(DataTransfer.CURRENT_TRANSFORM_OFFSET + 12 + 3);

		// Saved before overwriting so lastTransform holds the previous tick's transform. It does
		// not come from LAST_TRANSFORM_OFFSET.
		lastTransform.set(transform);
		transform.set(transformMatrix);
	}

	/**
	 * Class that defines data offsets in buffer used by {@link PhantomDevice#pushData()} 
	 * and {@link PhantomDevice#pullData()}.
	 */
	private class DataTransfer
	{
		/**
		 * 12+16=28, 28+16=44, 44+3=47 and 47+3=50, so the layout exactly fills the 50-double
		 * buffer.
		 */
		public static final int DOUBLE_BUFFER_SIZE = 50;
		public static final int CURRENT_POSITION_OFFSET = 0;
		public static final int LAST_POSITION_OFFSET = 3;
		public static final int CURRENT_VELOCITY_OFFSET = 6;
		public static final int LAST_VELOCITY_OFFSET = 9;
		public static final int CURRENT_TRANSFORM_OFFSET = 12; //3x3+3
		public static final int LAST_TRANSFORM_OFFSET = 28;	//CURRENT_TRANSFORM_OFFSET + 16
		public static final int FORCE_OFFSET = 44;		//LAST_TRANSFORM_OFFSET + 16
		public static final int TORQUE_OFFSET = 47;		//FORCE_OFFSET + 3
	}
}
