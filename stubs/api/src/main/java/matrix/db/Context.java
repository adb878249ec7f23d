// Stand-in for ENOVIA's Matrix API (matrix.db.Context): see README.md.
// The "server" is a plain text schema file whose path is the URL (a "file:" prefix is allowed):
// a block per admin object, "attribute|type|relationship NAME", then indented "key = value" lines.
package matrix.db;

import matrix.util.MatrixException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Context {

  /** An admin object of the schema file: its kind, name and key = value lines. */
  static class AdminObject {
    final String kind;
    final String name;
    final Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>();

    AdminObject(String kind, String name) {
      this.kind = kind;
      this.name = name;
    }

    List<String> get(String key) {
      List<String> values = properties.get(key);
      return values == null ? new ArrayList<String>() : values;
    }
  }

  private final String url;
  private final List<AdminObject> schema = new ArrayList<AdminObject>();

  public Context(String url) {
    this.url = url;
  }

  /**
   * User and password are ignored in this stub, unlike ENOVIA, which uses them to log in on
   * connect.
   */
  public void setUser(String user) {
  }

  public void setPassword(String password) {
  }

  public void connect() throws MatrixException {
    String path = url == null ? "" : url.replaceFirst("^file:", "");
    List<String> lines;
    try {
      lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new MatrixException("Cannot connect to " + url + ": " + e);
    }
    schema.clear();
    AdminObject current = null;
    for (String line : lines) {
      if (line.trim().isEmpty()) {
        continue;
      }
      if (!Character.isWhitespace(line.charAt(0))) {
        String[] header = line.trim().split("\\s+", 2);
        current = new AdminObject(header[0], header.length > 1 ? header[1].trim() : "");
        schema.add(current);
      } else if (current != null && line.contains("=")) {
        String key = line.substring(0, line.indexOf('=')).trim();
        String value = line.substring(line.indexOf('=') + 1).trim();
        if (!current.properties.containsKey(key)) {
          current.properties.put(key, new ArrayList<String>());
        }
        current.properties.get(key).add(value);
      }
    }
  }

  List<AdminObject> getSchema() {
    return schema;
  }

  public void shutdown() {
  }

  public void abort() throws MatrixException {
  }

  /** 0: no transaction is open (the stand-in never opens one). */
  public int getTransactionType() throws MatrixException {
    return 0;
  }
}
