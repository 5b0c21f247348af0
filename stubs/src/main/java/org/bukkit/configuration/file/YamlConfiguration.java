// Stand-in for the Bukkit API's YamlConfiguration: SnakeYAML reads and writes the file in block style.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** An absent or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        try {
            if (file.exists()) {
                cfg.loadFromString(Files.readString(file.toPath()));
            }
        } catch (Exception ex) {
            System.err.println("Cannot load " + file + ": " + ex);
        }
        return cfg;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(root);
    }

    @Override
    public void loadFromString(String contents) {
        Map<String, Object> loaded = new Yaml().load(contents);
        root = loaded == null ? new LinkedHashMap<>() : loaded;
    }
}
