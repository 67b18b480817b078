package fr.raltero.vancorelife;

/**
 * Resource IDs for vancorelife.
 */
public final class R {
    private R() {
    }

    /** Drawable resource IDs. */
    public static final class drawable {
        private drawable() {
        }

        public static int ic_notification = 0x7f05000e;
    }

    /** Mipmap resource IDs (launcher icons). */
    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f090000;
    }

    /** Style resource IDs. */
    public static final class style {
        private style() {
        }

        public static int Theme_VanCoreLife = 0x7f0b0009;
    }

    /** XML resource IDs (used for backup rules). */
    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f0d0000;
    }
}
