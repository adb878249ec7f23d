// Stand-in for the maker's ENOVIA connector library (context wrapper): see README.md.
package com.dalvaza.codelibrary.connector.enovia.context;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/** A Matrix context whose MQL commands are opened, checked and closed for the caller. */
public class SafeContext {
  private final Context context;
  private final Logger logger;

  SafeContext(Context context, Logger logger) {
    this.context = context;
    this.logger = logger;
  }

  public Context getContext() {
    return context;
  }

  /**
   * Runs an MQL "list ... select ..." command.
   * @return each listed admin object's name to its selected keys and their values, in the order listed
   */
  public Map<String, Map<String, List<String>>> list(String command) throws MatrixException {
    logger.debug("MQL: " + command);
    MQLCommand mql = new MQLCommand();
    mql.open(context);
    try {
      if (!mql.executeCommand(context, command) || mql.getError().length() != 0) {
        throw new MatrixException(command + ": " + mql.getError());
      }
      Map<String, Map<String, List<String>>> objects = new LinkedHashMap<String, Map<String, List<String>>>();
      Map<String, List<String>> current = null;
      for (String line : mql.getResult().split("\n")) {
        if (line.trim().isEmpty()) {
          continue;
        }
        if (!Character.isWhitespace(line.charAt(0))) {
          current = new LinkedHashMap<String, List<String>>();
          objects.put(line.substring(line.indexOf(" type ") + 6).trim(), current);
        } else if (current != null && line.contains(" = ")) {
          String key = line.substring(0, line.indexOf(" = ")).trim();
          if (!current.containsKey(key)) {
            current.put(key, new ArrayList<String>());
          }
          current.get(key).add(line.substring(line.indexOf(" = ") + 3).trim());
        }
      }
      return objects;
    } finally {
      mql.close(context);
    }
  }
}
