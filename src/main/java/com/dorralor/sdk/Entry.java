/*
 * Sets up the SDK's services when the class is loaded and exposes three of them to callers.
 * Entry's static block calls ServiceHolder.init, whose empty body only forces ServiceHolder's
 * class initialization. That initialization wraps a network, event, cache and config
 * implementation in a ServiceRef each and loads them in that order. The three getters then
 * delegate to ServiceLocator and cast the result to whatever type the caller expects.
 */
package com.dorralor.sdk;

import unnamed.CacheService;
import unnamed.CacheServiceImpl;
import unnamed.ConfigService;
import unnamed.ConfigServiceImpl;
import unnamed.EventService;
import unnamed.EventServiceImpl;
import unnamed.NetworkService;
import unnamed.NetworkServiceImpl;
import unnamed.ServiceLocator;
import unnamed.ServiceProvider;
import unnamed.ServiceRef;

/**
 * Sdk 入口
 */
public final class Entry implements ServiceProvider {

    static {
        ServiceHolder.init();
    }

    @Override
    public final <T> T getNetworkService() {
        // The cast is unchecked: T is inferred from the caller's assignment, so a wrong target
        // type only fails there, with a ClassCastException.
        return (T) ServiceLocator.getNetworkService();
    }

    @Override
    public final <T> T getCacheService() {
        return (T) ServiceLocator.getCacheService();
    }

    @Override
    public final <T> T getConfigService() {
        return (T) ServiceLocator.getConfigService();
    }

    /**
     * Reading any of these public static fields also triggers the static block, so they are
     * assigned before first use even without init().
     */
    public static final class ServiceHolder {
        public static ServiceRef<NetworkService> networkService;
        public static ServiceRef<EventService> eventService;
        public static ServiceRef<CacheService> cacheService;
        public static ServiceRef<ConfigService> configService;


        static {
            // Each ref is loaded right after it is created. An exception here fails
            // ServiceHolder's initialization and, through Entry's static block, Entry's as well,
            // as an ExceptionInInitializerError.
            networkService = ServiceRef.of(new NetworkServiceImpl());
            networkService.load();
            eventService = ServiceRef.of(new EventServiceImpl());
            eventService.load();
            cacheService = ServiceRef.of(new CacheServiceImpl());
            cacheService.load();
            configService = ServiceRef.of(new ConfigServiceImpl());
            configService.load();
        }

        // 触发静态初始化
        public static void init() {
        }
    }

}
