package unnamed;

import java.util.HashMap;

/**
 * The remote config held in memory; an entry may hold null.
 */
public class ConfigMap<K, V> extends HashMap<K, V> {
}
