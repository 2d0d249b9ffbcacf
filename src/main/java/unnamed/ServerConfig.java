package unnamed;

/**
 * The server settings the app component holds; built with its Builder.
 */
public class ServerConfig {

    private ServerConfig(Builder builder) {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * The constructor is private, so build is the only way to get a ServerConfig.
         */
        public ServerConfig build() {
            return new ServerConfig(this);
        }
    }
}
