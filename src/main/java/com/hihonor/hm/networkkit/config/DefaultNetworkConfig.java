/*
 * Maps the NetworkConfig interface onto a single DefaultNetworkKitClient.Builder created from the
 * context. Each setting is forwarded to it, and null plugins, null interceptors and null or empty
 * plugin lists are dropped before reaching the builder.
 */
package com.hihonor.hm.networkkit.config;

import android.content.Context;

import lib.kit.core.net.client.NetworkConfig;
import lib.kit.core.net.client.RetrofitCustomizer;
import lib.kit.core.net.plugin.NetworkPlugin;

import com.hihonor.hm.networkkit.client.DefaultNetworkKitClient;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Function: Default network configuration class
 */
@Deprecated
public class DefaultNetworkConfig implements NetworkConfig {
    private final DefaultNetworkKitClient.Builder builder;

    public DefaultNetworkConfig(Context context) {
        builder = new DefaultNetworkKitClient.Builder(context);
    }

    @Override
    public void addPlugin(NetworkPlugin plugin) {
        if (plugin != null) {
            builder.addPlugin(plugin);
        }
    }

    @Override
    public void setOkHttpBuilder(OkHttpClient.Builder builder) {
        this.builder.setOkHttpBuilder(builder);
    }

    @Override
    public void addInterceptor(int index, Interceptor interceptor) {
        // The index is ignored; the interceptor is appended to the builder's ordered list.
        if (interceptor != null) {
            builder.addRawInterceptor(interceptor);
        }
    }

    @Override
    public void addPlugins(List<NetworkPlugin> plugins) {
        if (plugins != null && !plugins.isEmpty()) {
            builder.addPlugins(plugins);
        }
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        builder.setBaseUrl(baseUrl);
    }

    @Override
    public List<NetworkPlugin> getPlugins() {
        return builder.getPlugins();
    }

    @Override
    public void setCustomizer(RetrofitCustomizer customizer) {
        builder.setCustomizer(customizer);
    }

    /**
     * Each call builds a new client from the same accumulated settings.
     */
    @Override
    public DefaultNetworkKitClient build() {
        return builder.build();
    }
}
