// Stand-in for the framework: its thread-safe map.
package cn.rensaza.common.component.concurrent;

public class ConcurrentHashMap extends java.util.concurrent.ConcurrentHashMap<Object, Object> {
    private static final long serialVersionUID = 1L;
}
