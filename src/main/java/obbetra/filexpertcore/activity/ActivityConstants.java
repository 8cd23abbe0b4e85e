package obbetra.filexpertcore.activity;

import obbetra.filexpertcore.FeApplicationBase;

/**
 * Shared activity constants; PACKAGE_NAME is the same value as FeApplicationBase.FE_PACKAGE.
 */
public class ActivityConstants {
    /** The package whose install the statistics report: the main file app. */
    public static final String PACKAGE_NAME = FeApplicationBase.FE_PACKAGE;
}
