// Stand-in for the maker's ENOVIA connector library (context factory): see README.md.
package com.dalvaza.codelibrary.connector.enovia.context;

import matrix.db.Context;

import org.apache.log4j.Logger;

public class SafeContextFactory {

  /**
   * @param transactional whether queries run in a transaction (the ENOVIA stand-in has none: ignored)
   * @param logger where the queries are logged (debug)
   */
  public SafeContext create(Context context, boolean transactional, Logger logger) {
    return new SafeContext(context, logger);
  }
}
