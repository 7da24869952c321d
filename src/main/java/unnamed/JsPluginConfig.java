package unnamed;

/**
 * What the page's host gives a plugin when it creates it.
 */
public class JsPluginConfig {
}
