/*
 * Builds an OkHttp client and holds a Retrofit instance for one base URL, which is created the
 * first time it is needed. The nested Builder collects raw interceptors, plugins, interceptors
 * filed under a plugin's name, and event listener factories. Its build() copies the configured
 * OkHttp builder and adds these in registration order. It then installs one composite event
 * listener factory and passes the finished client, base URL and customizer to the client
 * constructor. Each client registers a common-parameter provider with ReportCallback when it is
 * constructed.
 */
package com.hihonor.hm.networkkit.client;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.kit.core.net.event.WrappingEventListenerFactory;
import lib.kit.core.net.interceptor.PluginInterceptor;
import lib.kit.core.net.client.NetworkMetrics;
import lib.kit.core.net.client.RetrofitCustomizer;
import lib.kit.core.net.listener.ListenerFactoryGroup;
import lib.kit.core.net.listener.NetworkListener;
import lib.kit.core.net.report.ReportCallback;
import lib.kit.core.net.plugin.BuilderPlugin;
import lib.kit.core.net.plugin.InterceptorPlugin;
import lib.kit.core.net.plugin.NetworkPlugin;

import com.hihonor.hm.networkkit.listener.NetworkKitEvenListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * A network kit client implement
 */
public class DefaultNetworkKitClient implements NetworkMetrics {

    /**
     * Key under which buildCommonParams reports the kit's fixed version value.
     */
    private final String liteVersion = "lite_version";
    private final String baseUrl;
    private final OkHttpClient okHttpClient;
    private final RetrofitCustomizer retrofitCustomizer;
    /**
     * Set on the first retrofit() call and reused afterwards; it is only read or written inside
     * the synchronized retrofit().
     */
    private Retrofit retrofit;

    /**
     * constructor function
     *
     * @param okHttpClient okClient
     * @param baseUrl      baseUrl
     */
    public DefaultNetworkKitClient(OkHttpClient okHttpClient, String baseUrl) {
        // A null customizer makes retrofit() build from the base Retrofit setup unchanged.
        this(okHttpClient, baseUrl, null);
    }

    /**
     * constructor function
     *
     * @param okHttpClient       okClient
     * @param baseUrl            baseUrl
     * @param retrofitCustomizer retrofitCustomizer
     */
    public DefaultNetworkKitClient(OkHttpClient okHttpClient, String baseUrl,
        RetrofitCustomizer retrofitCustomizer) {
        this.okHttpClient = okHttpClient;
        this.baseUrl = baseUrl;
        this.retrofitCustomizer = retrofitCustomizer;
        // Runs on every construction, so each client adds its own provider to the ReportCallback
        // singleton; calling Builder.build() twice registers two providers.
        registerCommonParams();
    }

    @NonNull
    @Override
    public OkHttpClient okHttpClient() {
        // With no client given, retrofit() wrapped a fresh OkHttpClient, and Retrofit keeps it as
        // its call factory; since retrofit is cached, the same instance comes back on every call.
        return okHttpClient != null ? okHttpClient : (OkHttpClient) retrofit().callFactory();
    }

    @NonNull
    @Override
    public synchronized Retrofit retrofit() {
        // The method is synchronized, so concurrent first calls create only one Retrofit.
        if (retrofit == null) {
            // Scalars is registered before Gson, and Retrofit asks converter factories in order,
            // so String and primitive bodies use scalars while other types fall through to Gson.
            // Retrofit rejects a null base URL, so a Builder that never got setBaseUrl fails here
            // on first use, not at construction.
            Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient != null ? okHttpClient : new OkHttpClient())
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
            if (retrofitCustomizer != null) {
                // The customizer's returned builder replaces the local one, so it can extend or
                // swap the defaults before build().
                builder = retrofitCustomizer.customize(builder);
            }
            retrofit = builder.build();
        }
        return retrofit;
    }

    private void registerCommonParams() {
        // The bound method reference captures this instance, keeping it reachable from the
        // singleton while the provider stays registered.
        ReportCallback.getInstance().addParamsProvider(this::buildCommonParams);
    }

    /**
     * A new map is built on each call, so a caller changing the result does not affect later
     * calls.
     */
    private Map buildCommonParams() {
        Map commonParams = new HashMap();
        commonParams.put(liteVersion, "1.5.3");
        return commonParams;
    }

    /**
     * Collects settings in any order and touches OkHttp only in build(), which can run more than
     * once and gives a separate client each time.
     */
    public static class Builder {
        @NonNull
        private final NetworkKitEvenListener.Factory eventListenerFactory;
        @NonNull
        private final List<Object> interceptors = new ArrayList<>();
        @Nullable
        private OkHttpClient.Builder okHttpBuilder;
        @Nullable
        private String baseUrl;
        @Nullable
        private Context context;
        /**
         * Never null after the constructor, which always adds the kit factory.
         */
        @Nullable
        private List<EventListener.Factory> eventListenerFactories;
        @Nullable
        private RetrofitCustomizer customizer;
        /**
         * Interceptors keyed by plugin name, applied right after the plugin with that exact,
         * case-sensitive name during build().
         */
        @Nullable
        private Map<String, List<Object>> appInterceptorMap;
        /**
         * Interceptors keyed by plugin name, applied right before the plugin with that exact name
         * during build().
         */
        @Nullable
        private Map<String, List<Object>> networkInterceptorMap;

        /**
         * constructor function
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            this.eventListenerFactory = new NetworkKitEvenListener.Factory(context);
            // Registering the kit factory here puts it first in the composite that build()
            // installs.
            addEventListenerFactory(eventListenerFactory);
        }

        private void storeAppInterceptor(@NonNull String appName, @NonNull Object interceptor) {
            // Objects that are neither a plugin nor an OkHttp Interceptor are dropped without
            // notice; duplicates are kept, so an interceptor stored twice is added twice.
            if (!(interceptor instanceof NetworkPlugin) && !(interceptor instanceof Interceptor)) {
                return;
            }
            if (appInterceptorMap == null) {
                appInterceptorMap = new HashMap<>();
            }
            // Each name's list is created on first use and keeps insertion order.
            List<Object> pluginList = appInterceptorMap.get(appName);
            if (pluginList == null) {
                pluginList = new ArrayList<>();
                appInterceptorMap.put(appName, pluginList);
            }
            pluginList.add(interceptor);
        }

        private void storeNetworkInterceptor(@NonNull String networkName, @NonNull Object interceptor) {
            if (!(interceptor instanceof NetworkPlugin) && !(interceptor instanceof Interceptor)) {
                return;
            }
            if (networkInterceptorMap == null) {
                networkInterceptorMap = new HashMap<>();
            }
            List<Object> pluginList = networkInterceptorMap.get(networkName);
            if (pluginList == null) {
                pluginList = new ArrayList<>();
                networkInterceptorMap.put(networkName, pluginList);
            }
            pluginList.add(interceptor);
        }

        /**
         * The Interceptor check comes first, so an object that is both an Interceptor and a
         * NetworkPlugin is only added as an interceptor. A plugin that is both a BuilderPlugin and
         * an InterceptorPlugin first configures the builder, then has its wrapper appended. Named
         * lists for plugins stored here are not looked up.
         */
        private void applyInterceptors(OkHttpClient.Builder builder,
            @NonNull List<Object> interceptors) {
            for (Object interceptor : interceptors) {
                if (interceptor instanceof Interceptor) {
                    builder.addInterceptor((Interceptor) interceptor);
                } else if (interceptor instanceof NetworkPlugin) {
                    if (interceptor instanceof BuilderPlugin) {
                        ((BuilderPlugin) interceptor).configure(builder);
                    }
                    if (interceptor instanceof InterceptorPlugin) {
                        builder.addInterceptor(new PluginInterceptor((InterceptorPlugin) interceptor));
                    }
                }
            }
        }

        /**
         * Turns a single listener into a factory so it fits in the same list as the other
         * factories.
         */
        private EventListener.Factory wrapEventListener(EventListener listener) {
            return new WrappingEventListenerFactory(listener);
        }

        /**
         * set base Url
         *
         * @param baseUrl base url
         * @return Builder
         */
        public Builder setBaseUrl(@NonNull String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * set OkHttpBuilder
         *
         * @param builder OkHttpBuilder
         * @return Builder
         */
        public Builder setOkHttpBuilder(@Nullable OkHttpClient.Builder builder) {
            okHttpBuilder = builder;
            if (okHttpBuilder != null) {
                // The builder's own factory is copied into the list because build() later replaces
                // it with the composite. Calling this twice collects both builders' factories, and
                // passing null keeps factories already collected.
                EventListener.Factory factory = okHttpBuilder.getEventListenerFactory$okhttp();
                if (factory != null) {
                    addEventListenerFactory(factory);
                }
            }
            return this;
        }

        /**
         * addNetworkListener
         *
         * @param networkListener networkListener
         * @return Builder
         */
        public Builder addNetworkListener(@NonNull NetworkListener networkListener) {
            // The listener goes to the kit factory, not into eventListenerFactories.
            eventListenerFactory.addNetworkListener(networkListener);
            return this;
        }

        /**
         * set Customizer
         *
         * @param customizer customizer
         * @return Builder
         */
        public Builder setCustomizer(@Nullable RetrofitCustomizer customizer) {
            this.customizer = customizer;
            return this;
        }

        /**
         * add EventListener
         *
         * @param listener EventListener
         * @return Builder
         */
        public Builder addEventListener(@NonNull EventListener listener) {
            return addEventListenerFactory(wrapEventListener(listener));
        }

        /**
         * add EventListenerFactory
         *
         * @param factory EventListenerFactory
         * @return Builder
         */
        public Builder addEventListenerFactory(@NonNull EventListener.Factory factory) {
            if (eventListenerFactories == null) {
                eventListenerFactories = new ArrayList<>();
            }
            eventListenerFactories.add(factory);
            return this;
        }

        /**
         * add addEventListenerFactories
         *
         * @param listenerFactory addEventListenerFactories
         * @return Builder
         */
        public Builder addEventListenerFactories(@NonNull List<EventListener.Factory> listenerFactory) {
            if (eventListenerFactories == null) {
                eventListenerFactories = new ArrayList<>();
            }
            // Entries are appended in list order; a factory already present is added again, not
            // merged.
            eventListenerFactories.addAll(listenerFactory);
            return this;
        }

        /**
         * add interceptor
         *
         * @param position position
         * @param interceptor interceptor
         * @return this
         */
        @Deprecated
        public Builder addInterceptorAt(int position, @NonNull Interceptor interceptor) {
            // The position is ignored and the interceptor is appended to the end, as
            // addInterceptor does.
            return addInterceptor(interceptor);
        }

        /**
         * add addInterceptor
         *
         * @param interceptor interceptor
         * @return Builder
         */
        @NonNull
        public Builder addInterceptor(@NonNull Interceptor interceptor) {
            return addRawInterceptor(interceptor);
        }

        /**
         * addAppNamedInterceptor
         *
         * @param appName appName
         * @param interceptor interceptor
         * @return this
         */
        public Builder addAppNamedInterceptor(@NonNull String appName,
            @NonNull Interceptor interceptor) {
            // Takes effect only if a plugin with exactly this name is also added through addPlugin
            // or addPlugins; otherwise build() never reads it.
            return registerAppInterceptor(appName, interceptor);
        }

        /**
         * addNetworkNamedInterceptor
         *
         * @param networkName networkName
         * @param interceptor interceptor
         * @return this
         */
        public Builder addNetworkNamedInterceptor(@NonNull String networkName,
            @NonNull Interceptor interceptor) {
            // Runs before the plugin of the same name, whereas app-named interceptors run after
            // it.
            return registerNetworkInterceptor(networkName, interceptor);
        }

        /**
         * addLegacyInterceptors
         *
         * @param networkPlugins plugins
         * @return this
         */
        @Deprecated
        public Builder addLegacyInterceptors(@NonNull List<NetworkPlugin> networkPlugins) {
            return addPlugins(networkPlugins);
        }

        /**
         * addLegacyPlugin
         *
         * @param plugin plugin
         * @return this
         */
        @Deprecated
        public Builder addLegacyPlugin(@NonNull NetworkPlugin plugin) {
            return addPlugin(plugin);
        }

        /**
         * setLegacyCustomizer
         *
         * @param customizer customizer
         * @return this
         */
        @Deprecated
        public Builder setLegacyCustomizer(@NonNull RetrofitCustomizer customizer) {
            return setCustomizer(customizer);
        }

        /**
         * Adds a list of NetworkPlugin instances to the builder's interceptor list.
         * These plugins will be applied to all network requests made by the client.
         *
         * @param plugins The list of NetworkPlugin instances to add
         * @return The Builder instance for chained calls
         */
        public Builder addPlugins(@NonNull List<NetworkPlugin> plugins) {
            // Plugins join the same ordered list as raw interceptors, so their position relative
            // to addRawInterceptor calls is kept.
            interceptors.addAll(plugins);
            return this;
        }

        /**
         * Adds a single NetworkPlugin instance to the builder's interceptor list.
         * This plugin will be applied to all network requests made by the client.
         *
         * @param plugin The NetworkPlugin instance to be added
         * @return The Builder instance, allowing for method chaining
         */
        public Builder addPlugin(@NonNull NetworkPlugin plugin) {
            interceptors.add(plugin);
            return this;
        }

        /**
         * addRawInterceptor
         *
         * @param interceptor interceptor
         * @return this
         */
        public Builder addRawInterceptor(@NonNull Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /**
         * add addNamedAppPlugin
         *
         * @param appName app
         * @param plugin plugin
         * @return Builer
         */
        public Builder addNamedAppPlugin(@NonNull String appName, @NonNull NetworkPlugin plugin) {
            storeAppInterceptor(appName, plugin);
            return this;
        }

        /**
         * add registerAppInterceptor
         *
         * @param appName app
         * @param interceptor interceptor
         * @return Builer
         */
        public Builder registerAppInterceptor(@NonNull String appName,
            @NonNull Interceptor interceptor) {
            storeAppInterceptor(appName, interceptor);
            return this;
        }

        /**
         * addNamedNetworkPlugin
         *
         * @param networkName networkName
         * @param plugin plugin
         * @return Builder
         */
        public Builder addNamedNetworkPlugin(@NonNull String networkName,
            @NonNull NetworkPlugin plugin) {
            storeNetworkInterceptor(networkName, plugin);
            return this;
        }

        /**
         * registerNetworkInterceptor
         *
         * @param networkName networkName
         * @param interceptor interceptor
         * @return Builder
         */
        public Builder registerNetworkInterceptor(@NonNull String networkName,
            @NonNull Interceptor interceptor) {
            storeNetworkInterceptor(networkName, interceptor);
            return this;
        }

        /**
         * add build
         *
         * @return DefaultNetworkKitClient
         */
        @NonNull
        public DefaultNetworkKitClient build() {
            // The default is stored, so later build() calls reuse it unless setOkHttpBuilder
            // replaces it.
            if (okHttpBuilder == null) {
                okHttpBuilder = new OkHttpClient.Builder();
            }
            // Each build() works on a copy, so the kept builder never collects this build's
            // interceptors and plugins.
            OkHttpClient.Builder builder = okHttpBuilder.build().newBuilder();
            if (!interceptors.isEmpty()) {
                for (Object interceptor : interceptors) {
                    if (interceptor instanceof Interceptor) {
                        builder.addInterceptor((Interceptor) interceptor);
                    } else if (interceptor instanceof NetworkPlugin) {
                        // For plugin P with network map {P:[n1]} and app map {P:[a1]}, the order
                        // is n1, then P's configure and wrapped interceptor, then a1. OkHttp runs
                        // application interceptors in the order they were added, so n1 sees each
                        // request first.
                        NetworkPlugin plugin = (NetworkPlugin) interceptor;
                        List<Object> networkInterceptors =
                            networkInterceptorMap == null ? null : networkInterceptorMap.get(plugin.getName());
                        if (networkInterceptors != null) {
                            applyInterceptors(builder, networkInterceptors);
                        }
                        if (interceptor instanceof BuilderPlugin) {
                            ((BuilderPlugin) interceptor).configure(builder);
                        }
                        if (interceptor instanceof InterceptorPlugin) {
                            builder.addInterceptor(new PluginInterceptor(
                                (InterceptorPlugin) interceptor));
                        }

                        List<Object> appInterceptors =
                            appInterceptorMap == null ? null : appInterceptorMap.get(plugin.getName());
                        if (appInterceptors != null) {
                            applyInterceptors(builder, appInterceptors);
                        }
                    }
                }
            }
            // The composite replaces any factory already on builder. The list passed in
            // holds the kit factory, any collected builder factory and any added listeners.
            builder.eventListenerFactory(new ListenerFactoryGroup.Composite(eventListenerFactories));
            // A finished OkHttpClient is always passed here, so clients made by the Builder never
            // fall back to Retrofit's call factory in okHttpClient().
            return new DefaultNetworkKitClient(builder.build(), baseUrl, customizer);
        }

        @Nullable
        public List<EventListener.Factory> getEventListenerFactories() {
            // Returns the live list, not a copy, so a caller's changes reach later build() calls.
            return eventListenerFactories;
        }

        /**
         * find plugin
         *
         * @param name name
         * @return plugin
         */
        @Nullable
        public NetworkPlugin findPlugin(String name) {
            // Returns the first plugin in registration order whose name matches ignoring case,
            // unlike the exact-name lookups in build(); a null name matches nothing and yields
            // null.
            for (Object interceptor : interceptors) {
                if (interceptor instanceof NetworkPlugin) {
                    NetworkPlugin plugin = (NetworkPlugin) interceptor;
                    if (plugin.getName().equalsIgnoreCase(name)) {
                        return plugin;
                    }
                }
            }
            return null;
        }

        /**
         * pass through
         *
         * @return the given EventListener
         */
        public static EventListener passThroughListener(EventListener eventListener, Call call) {
            // Returns the given listener unchanged and never reads call.
            return eventListener;
        }

        /**
         * getPlugins
         *
         * @return getPlugins
         */
        @NonNull
        public List<NetworkPlugin> getPlugins() {
            // A new list is built each time with only the NetworkPlugin entries, in registration
            // order; raw interceptors are left out.
            ArrayList<NetworkPlugin> plugins = new ArrayList<>();
            for (Object interceptor : interceptors) {
                if (interceptor instanceof NetworkPlugin) {
                    plugins.add((NetworkPlugin) interceptor);
                }
            }
            return plugins;
        }
    }
}
