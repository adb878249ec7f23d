// Stand-in for the maker's ENOVIA connector library (MQL selectable parser): see README.md.
package com.dalvaza.codelibrary.connector.enovia.mql.parser;

import com.dalvaza.codelibrary.connector.enovia.mql.ast.EnoviaObject;
import com.dalvaza.codelibrary.connector.enovia.mql.ast.Selectable;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.NotImplementedException;

/**
 * Parses an MQL selectable into the path it walks from a business object or a connection.
 * <pre>
 * bo         := BASIC | attribute | program | (from|to) [REL] . connection
 * connection := BASIC | attribute | program | (from|to) . bo
 * attribute  := attribute [NAME] (.value)?
 * program    := program [CLASS -method METHOD ARG...]
 * </pre>
 */
public class MQLParser {

  private static final List<String> BUSINESSOBJECT_BASICS = Arrays.asList(
      "name", "type", "revision", "current", "owner", "description", "policy", "vault",
      "originated", "modified", "id", "physicalid");

  private static final List<String> CONNECTION_BASICS = Arrays.asList(
      "type", "id", "physicalid", "originated", "modified");

  private final String input;
  private int pos = 0;

  public MQLParser(Reader reader) {
    try {
      this.input = IOUtils.toString(reader);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Parses a selectable on a business object of the given type. */
  public EnoviaObject parseBusinessObject(String type) throws ParseException {
    EnoviaObject root = new EnoviaObject(EnoviaObject.Kind.BUSINESSOBJECT, type);
    businessObject(root);
    end();
    return root;
  }

  /** Parses a selectable on a connection of the given relationship type. */
  public EnoviaObject parseRelationship(String type) throws ParseException {
    EnoviaObject root = new EnoviaObject(EnoviaObject.Kind.CONNECTION, type);
    connection(root);
    end();
    return root;
  }

  private void businessObject(EnoviaObject bo) throws ParseException {
    int start = skipBlanks();
    String word = word("a business object selectable");
    if (word.equals("from") || word.equals("to")) {
      EnoviaObject connection = new EnoviaObject(EnoviaObject.Kind.CONNECTION, bracketed());
      expect('.');
      bo.setNext(EnoviaObject.End.valueOf(word.toUpperCase()), connection);
      connection(connection);
    } else {
      selectable(bo, start, word, BUSINESSOBJECT_BASICS);
    }
  }

  private void connection(EnoviaObject connection) throws ParseException {
    int start = skipBlanks();
    String word = word("a connection selectable");
    if (word.equals("from") || word.equals("to")) {
      expect('.');
      EnoviaObject bo = new EnoviaObject(EnoviaObject.Kind.BUSINESSOBJECT, null);
      connection.setNext(EnoviaObject.End.valueOf(word.toUpperCase()), bo);
      businessObject(bo);
    } else {
      selectable(connection, start, word, CONNECTION_BASICS);
    }
  }

  private void selectable(EnoviaObject o, int start, String word, List<String> basics) throws ParseException {
    if (word.equals("evaluate")) {
      throw new NotImplementedException("evaluate[...] selectables are not supported (column " + (start + 1) + ")");
    } else if (word.equals("attribute")) {
      String name = bracketed();
      if (skipBlanks() < input.length() && input.charAt(pos) == '.') {
        pos++;
        if (!word("value").equals("value")) {
          throw new ParseException("Encountered \"" + input.substring(start, pos) + "\": only .value may follow attribute[" + name + "]");
        }
      }
      o.setSelectable(new Selectable(Selectable.Kind.ATTRIBUTE, input.substring(start, pos).trim(), name, null, null));
    } else if (word.equals("program")) {
      o.setSelectable(program(start));
    } else if (basics.contains(word)) {
      o.setSelectable(new Selectable(Selectable.Kind.BASIC, word, word, null, null));
    } else {
      throw new ParseException("Encountered \"" + word + "\" at column " + (start + 1) + ". Was expecting one of: "
          + basics + ", attribute[...], program[...], from, to");
    }
  }

  /** program[CLASS -method METHOD ARG...], "double quoted" arguments may hold blanks. */
  private Selectable program(int start) throws ParseException {
    expect('[');
    List<String> words = new ArrayList<String>();
    while (true) {
      if (skipBlanks() >= input.length()) {
        throw new ParseException("Encountered <EOF>. Was expecting \"]\" closing program[ at column " + (start + 1));
      }
      char c = input.charAt(pos);
      if (c == ']') {
        pos++;
        break;
      } else if (c == '"') {
        int close = input.indexOf('"', pos + 1);
        if (close < 0) {
          throw new ParseException("Unterminated string at column " + (pos + 1));
        }
        words.add(input.substring(pos + 1, close));
        pos = close + 1;
      } else {
        int from = pos;
        while (pos < input.length() && !Character.isWhitespace(input.charAt(pos)) && input.charAt(pos) != ']') {
          pos++;
        }
        words.add(input.substring(from, pos));
      }
    }
    if (words.size() < 3 || !words.get(1).equals("-method")) {
      throw new ParseException("Was expecting program[CLASS -method METHOD ARG...] at column " + (start + 1) + " but got: " + words);
    }
    return new Selectable(Selectable.Kind.PROGRAM, input.substring(start, pos).trim(), words.get(0), words.get(2),
        words.subList(3, words.size()));
  }

  /** [NAME]: a name that may hold blanks. */
  private String bracketed() throws ParseException {
    expect('[');
    int close = input.indexOf(']', pos);
    if (close < 0) {
      throw new ParseException("Encountered <EOF>. Was expecting \"]\" after column " + pos);
    }
    String name = input.substring(pos, close).trim();
    if (name.isEmpty()) {
      throw new ParseException("Encountered \"]\" at column " + (close + 1) + ". Was expecting a name");
    }
    pos = close + 1;
    return name;
  }

  private String word(String expected) throws ParseException {
    int start = skipBlanks();
    while (pos < input.length() && (Character.isLetterOrDigit(input.charAt(pos)) || input.charAt(pos) == '_')) {
      pos++;
    }
    if (pos == start) {
      throw unexpected(expected);
    }
    return input.substring(start, pos);
  }

  private void expect(char c) throws ParseException {
    if (skipBlanks() >= input.length() || input.charAt(pos) != c) {
      throw unexpected("\"" + c + "\"");
    }
    pos++;
  }

  private void end() throws ParseException {
    if (skipBlanks() < input.length()) {
      throw unexpected("<EOF>");
    }
  }

  /** A ParseException for a token that does not fit; a TokenMgrError for a character that starts no token. */
  private ParseException unexpected(String expected) {
    if (pos >= input.length()) {
      return new ParseException("Encountered <EOF> at column " + (pos + 1) + ". Was expecting " + expected);
    }
    char c = input.charAt(pos);
    if (".[]".indexOf(c) < 0 && !Character.isLetterOrDigit(c) && c != '_') {
      throw new TokenMgrError("Lexical error at column " + (pos + 1) + ". Encountered: \"" + c + "\"");
    }
    return new ParseException("Encountered \"" + c + "\" at column " + (pos + 1) + ". Was expecting " + expected);
  }

  private int skipBlanks() {
    while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
      pos++;
    }
    return pos;
  }
}
