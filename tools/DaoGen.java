import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

/**
 * Writes the greenDAO DAOs, DaoMaster and DaoSession (not the entities, which are hand-written in
 * src/main/java) from tools/dao-schema.txt. Args: schema file, output folder.
 * Schema lines: "@Entity" starts an entity; "name type [pk] [col=NAME]" adds a property, where type
 * is L/l Long/long, I/i Integer/int, F/f, D/d, B/b (upper case nullable), S String, T Date, Uri, or
 * an enum/class of othermodels stored as text (as a number with "/I") through its converter in
 * PropertyConverters; ">name Target fk" adds
 * a to-one relation on property fk; "<name Target fk" a to-many over the target's property fk,
 * "<name Target Join:sourceFk:targetFk" a to-many through a join entity.
 */
public class DaoGen {
    static final String PKG = "com.android.soltator.databasemanager.vivinomodels";
    static final String OTHER = "com.android.soltator.databasemanager.othermodels.";

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        Schema schema = new Schema(59, PKG);
        schema.enableActiveEntitiesByDefault();
        Map<String, Entity> entities = new HashMap<>();
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("@")) {
                Entity e = schema.addEntity(line.substring(1));
                e.setSkipGeneration(true);
                e.setConstructors(false);
                entities.put(e.getClassName(), e);
            }
        }
        Entity e = null;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("@")) { e = entities.get(line.substring(1)); continue; }
            String[] w = line.split("\\s+");
            if (w[0].startsWith(">")) {
                e.addToOne(entities.get(w[1]), prop(e, w[2]), w[0].substring(1));
            } else if (w[0].startsWith("<") && w[2].contains(":")) {
                String[] j = w[2].split(":");
                Entity join = entities.get(j[0]);
                e.addToMany(entities.get(w[1]), join, prop(join, j[1]), prop(join, j[2])).setName(w[0].substring(1));
            } else if (w[0].startsWith("<")) {
                e.addToMany(entities.get(w[1]), prop(entities.get(w[1]), w[2]), w[0].substring(1));
            } else {
                Property.PropertyBuilder p = add(e, w[0], w[1]);
                for (int i = 2; i < w.length; i++) {
                    if (w[i].equals("pk")) p.primaryKey();
                    else if (w[i].startsWith("col=")) p.columnName(w[i].substring(4));
                }
            }
        }
        Path out = Path.of(args[1]);
        Files.createDirectories(out);
        java.io.PrintStream stdout = System.out;
        System.setOut(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        new DaoGenerator().generateAll(schema, out.toString());
        System.setOut(stdout);
    }

    static Property.PropertyBuilder add(Entity e, String name, String type) {
        switch (type) {
            case "L": return e.addLongProperty(name);
            case "l": return e.addLongProperty(name).notNull();
            case "I": return e.addIntProperty(name);
            case "i": return e.addIntProperty(name).notNull();
            case "F": return e.addFloatProperty(name);
            case "f": return e.addFloatProperty(name).notNull();
            case "D": return e.addDoubleProperty(name);
            case "d": return e.addDoubleProperty(name).notNull();
            case "B": return e.addBooleanProperty(name);
            case "b": return e.addBooleanProperty(name).notNull();
            case "S": return e.addStringProperty(name);
            case "T": return e.addDateProperty(name);
            case "Uri": return e.addStringProperty(name).customType("android.net.Uri", OTHER + "PropertyConverters.UriConverter");
            default:
                String cls = (type.equals("StatisticsStatus") ? PKG + "." : OTHER) + type.replace("/I", "");
                String conv = OTHER + "PropertyConverters." + type.replace("/I", "") + "Converter";
                return (type.endsWith("/I") ? e.addIntProperty(name) : e.addStringProperty(name)).customType(cls, conv);
        }
    }

    static Property prop(Entity e, String name) {
        for (Property p : e.getProperties()) {
            if (p.getPropertyName().equals(name)) return p;
        }
        throw new IllegalArgumentException(e.getClassName() + "." + name);
    }
}
