/*
 * Holds process-wide network settings in one static instance: default headers, account, token
 * provider and application. A static initializer installs an empty config, so getInstance() never
 * returns null, but its account, token provider and application stay null until
 * NetConfigBuilder.build() replaces the instance. Each build() swaps the whole instance, so a
 * caller that kept an earlier instance still sees the old values.
 */
package app.net;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.Map;

public class NetConfig {

    public static boolean enabled;

    private static NetConfig instance = null;

    static {
        instance = new NetConfig(new NetConfigBuilder());
    }

    private final Map<String, String> headers;
    private final AccountInfo account;
    private final TokenProvider tokenProvider;
    private final Application application;

    private NetConfig(NetConfigBuilder builder) {
        // The read-only wrapper blocks changes through getHeaders(). It is a view of the builder's
        // map, so later putHeader calls on the same builder still show through.
        headers = Collections.unmodifiableMap(builder.headers);
        account = builder.account;
        tokenProvider = builder.tokenProvider;
        application = builder.application;
    }

    public static NetConfig getInstance() {
        return instance;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public TokenProvider getTokenProvider() {
        return tokenProvider;
    }

    public Application getApplication() {
        return application;
    }


    public static class NetConfigBuilder {

        private ArrayMap<String, String> headers = new ArrayMap<>();
        private AccountInfo account;
        private TokenProvider tokenProvider;
        private Application application;

        public NetConfigBuilder() { }

        public NetConfigBuilder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public NetConfigBuilder setTokenProvider(TokenProvider tokenProvider) {
            this.tokenProvider = tokenProvider;
            return this;
        }

        public NetConfigBuilder setAccount(AccountInfo account) {
            this.account = account;
            return this;
        }

        public NetConfigBuilder putHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Returns nothing because building publishes the result directly as the shared instance
         * rather than handing it to the caller.
         */
        public void build() {
            NetConfig.instance = new NetConfig(this);
        }
    }
}
