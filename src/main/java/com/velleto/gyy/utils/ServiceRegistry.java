/*
 * Process-wide lookup of running services. A service is found only when it is in both lists: added
 * with addService and also passed to register. All methods lock on the single instance, so the
 * lists can be changed from any thread.
 */
package com.velleto.gyy.utils;

import android.app.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在运行的服务登记表：服务在onCreate登记、onDestroy注销，其他页面通过getService找到它
 */
public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();
    private final List<Service> services = new ArrayList<>();
    /**
     * Second list checked by getService; a service that was added but never registered, or already
     * unregistered, is skipped.
     */
    private final List<Object> registered = new ArrayList<>();

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void addService(Service service) {
        services.add(service);
    }

    public synchronized void removeService(Service service) {
        services.remove(service);
    }

    public synchronized void register(Object object) {
        registered.add(object);
    }

    public synchronized void unregister(Object object) {
        registered.remove(object);
    }

    /**
     * 返回最后登记且仍在登记表中的该类服务，没有时返回null
     */
    public synchronized <T extends Service> T getService(Class<T> type) {
        for (int i = services.size() - 1; i >= 0; i--) {
            Service service = services.get(i);
            if (type.isInstance(service) && registered.contains(service)) {
                return type.cast(service);
            }
        }
        return null;
    }
}
