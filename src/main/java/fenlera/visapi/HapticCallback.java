package fenlera.visapi;

/**
 * Only invoked for a device opened without the HL API, on every scheduler tick.
 */
public interface HapticCallback
{
	/**
	 * A callback function used to transfer user defined data
	 * between the haptic and graphic thread, called from the haptic thread.
	 * @param phantom The current phantom pushing the data into this callback, its can be used to acquire all data
	 */
	public void callback(PhantomDevice phantom);
}
