package fenlera.hdapi.misc;

/**
 * Defines version information.
 */
public class VersionInformation {
    
    /**
     * Major revision number.
     */
    public final static int VERSION_MAJOR_NUMBER = 3;
    /**
     * Minor revision number.
     */
    public final static int VERSION_MINOR_NUMBER = 0;
    /**
     * Version build number appended to release name.
     */
    public final static int VERSION_BUILD_NUMBER = 31;
}
