package androidx.lifecycle.process;

public final class R {

    private R() {}

    public static final class id {
        public static int view_tree_lifecycle_owner = 0x7F0800C2;

        private id() {}
    }
}
