package fenlera.hdapi;

/**
 * The callback function executed by a scheduler.
 */
public interface SchedulerCallback {

    /**
     * The callback function executed by a scheduler.
     *
     * @param userData User data
     * @return Call return code
     */
    int callback(Object userData);
}
