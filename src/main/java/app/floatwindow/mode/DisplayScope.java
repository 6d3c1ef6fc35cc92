/*
 * Declares four display scope values. getAll returns a new array of them in declaration order on
 * each call.
 */
package app.floatwindow.mode;

public enum DisplayScope {
    CURRENT_ACTIVITY,
    FOREGROUND,
    BACKGROUND,
    ALL_TIME;
    public final static DisplayScope[] getAll(){
        return new DisplayScope[]{CURRENT_ACTIVITY,FOREGROUND,BACKGROUND,ALL_TIME};
    }
}
