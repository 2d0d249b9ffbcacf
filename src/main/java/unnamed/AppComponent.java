package unnamed;

/**
 * The app-wide component: the active server and its configuration.
 */
public class AppComponent {
    private String server;
    /**
     * Starts from a default-built config until setServerConfig replaces it.
     */
    private ServerConfig serverConfig = new ServerConfig.Builder().build();

    public void setServer(String server) {
        this.server = server;
        // Also writes the static ServiceConfig.serverMode, so the choice is visible wherever
        // ServiceConfig is read.
        ServiceConfig.serverMode = server;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }
}
