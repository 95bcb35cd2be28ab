package pStats;

/**
 * Callback from config_t once its file has been loaded and parsed.
 */
public interface configLoadEvent {
	void notifyConfigLoaded(config_t cfg);
}
