package app.floatwindow.listener;

/**
 * 标识接口，不含任何方法
 */
public interface Marker {
}
