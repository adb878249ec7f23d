// Stand-in for ENOVIA's Matrix API (matrix.db.MQLCommand): see README.md.
// Answers "list type|relation|attribute PATTERN select KEY..." from the Context's schema file.
package matrix.db;

import matrix.util.MatrixException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MQLCommand {

  private static final Pattern LIST = Pattern.compile("\\s*list\\s+(type|relation|attribute)\\s+(.+?)(?:\\s+select\\s+(.+?))?\\s*");

  private static final List<String> TYPE_KEYS = Arrays.asList("immediateattribute", "attribute", "derived", "derivative", "policy", "fromrel", "torel");

  private static final List<String> RELATION_KEYS = Arrays.asList("immediateattribute", "attribute", "derived", "fromtype", "totype", "fromrel", "torel");

  private String result = "";

  private String error = "";

  public void open(Context context) throws MatrixException {
  }

  public void close(Context context) throws MatrixException {
  }

  public String getResult() {
    return result;
  }

  public String getError() {
    return error;
  }

  /**
   * Only answers list commands on types, relations or attributes, read from the Context's schema
   * and limited to the few selectable keys named above; any other command or key fails here with
   * an error, whereas ENOVIA's MQLCommand sends any MQL command to the database.
   */
  public boolean executeCommand(Context context, String command) throws MatrixException {
    result = "";
    error = "";
    Matcher m = LIST.matcher(command);
    if (!m.matches()) {
      error = "Unknown command: " + command;
      return false;
    }
    String kind = m.group(1).equals("relation") ? "relationship" : m.group(1);
    List<String> keys = m.group(3) == null ? new ArrayList<String>() : Arrays.asList(m.group(3).trim().split("\\s+"));
    List<String> known = kind.equals("type") ? TYPE_KEYS : kind.equals("relationship") ? RELATION_KEYS : Arrays.asList("type");
    for (String key : keys) {
      if (!known.contains(key)) {
        error = "Unknown selectable '" + key + "' on " + kind;
        return false;
      }
    }
    Pattern pattern = Pattern.compile(Pattern.quote(m.group(2).replace("\"", "")).replace("*", "\\E.*\\Q"));
    String header = kind.equals("type") ? "business type   " : kind + " type   ";
    StringBuilder sb = new StringBuilder();
    for (Context.AdminObject object : context.getSchema()) {
      if (object.kind.equals(kind) && pattern.matcher(object.name).matches()) {
        sb.append(header).append(object.name).append('\n');
        for (String key : keys) {
          for (String value : select(context, object, key)) {
            sb.append("    ").append(key).append(" = ").append(value).append('\n');
          }
        }
      }
    }
    result = sb.toString();
    return true;
  }

  private static Context.AdminObject find(Context context, String kind, String name) {
    for (Context.AdminObject object : context.getSchema()) {
      if (object.kind.equals(kind) && object.name.equals(name)) {
        return object;
      }
    }
    return null;
  }

  /** The object itself, then its parent, grand-parent... */
  private static List<Context.AdminObject> ancestry(Context context, Context.AdminObject object) {
    List<Context.AdminObject> result = new ArrayList<Context.AdminObject>();
    for (Context.AdminObject o = object; o != null && !result.contains(o); ) {
      result.add(o);
      List<String> derived = o.get("derived");
      o = derived.isEmpty() ? null : find(context, o.kind, derived.get(0));
    }
    return result;
  }

  private static List<String> select(Context context, Context.AdminObject object, String key) {
    Set<String> values = new LinkedHashSet<String>();
    if (key.equals("immediateattribute")) {
      values.addAll(object.get("attribute"));
    } else if (key.equals("attribute")) {
      for (Context.AdminObject o : ancestry(context, object)) {
        values.addAll(o.get("attribute"));
      }
    } else if (key.equals("derivative")) {
      for (Context.AdminObject o : context.getSchema()) {
        if (o.kind.equals(object.kind) && o.get("derived").contains(object.name)) {
          values.add(o.name);
        }
      }
    } else if (object.kind.equals("type") && (key.equals("fromrel") || key.equals("torel"))) {
      String end = key.equals("fromrel") ? "fromtype" : "totype";
      for (Context.AdminObject o : ancestry(context, object)) {
        for (Context.AdminObject rel : context.getSchema()) {
          if (rel.kind.equals("relationship") && rel.get(end).contains(o.name)) {
            values.add(rel.name);
          }
        }
      }
    } else if (!key.equals("fromrel") && !key.equals("torel")) {
      values.addAll(object.get(key));
    }
    return new ArrayList<String>(values);
  }
}
