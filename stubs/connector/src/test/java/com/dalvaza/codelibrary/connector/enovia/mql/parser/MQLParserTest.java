package com.dalvaza.codelibrary.connector.enovia.mql.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalvaza.codelibrary.connector.enovia.mql.ast.EnoviaObject;
import com.dalvaza.codelibrary.connector.enovia.mql.ast.Selectable;

import java.io.StringReader;
import java.util.Arrays;

import org.apache.commons.lang.NotImplementedException;
import org.junit.Test;

public class MQLParserTest {

  private static EnoviaObject bo(String selectable) throws ParseException {
    return new MQLParser(new StringReader(selectable)).parseBusinessObject("Part");
  }

  private static EnoviaObject rel(String selectable) throws ParseException {
    return new MQLParser(new StringReader(selectable)).parseRelationship("EBOM");
  }

  @Test
  public void selectablesOnTheObjectItself() throws Exception {
    assertEquals("bo Part : name", bo("name").toString());
    assertEquals("bo Part : attribute[Weight]", bo("attribute[Weight]").toString());
    assertEquals("Weight", bo("attribute[ Weight ].value").getSelectable().getName());
    assertEquals(Selectable.Kind.ATTRIBUTE, bo("attribute[Weight].value").getSelectable().getKind());
    assertEquals("co EBOM : physicalid", rel("physicalid").toString());
    assertEquals("co EBOM : attribute[Quantity]", rel("attribute[Quantity]").toString());
  }

  @Test
  public void pathsChainHops() throws Exception {
    assertEquals("bo Part -from-> co EBOM -to-> bo null : attribute[Weight]", bo("from[EBOM].to.attribute[Weight]").toString());
    assertEquals("bo Part -to-> co EBOM -from-> bo null -from-> co Part Specification -to-> bo null : attribute[Title]",
        bo("to[EBOM].from.from[Part Specification].to.attribute[Title]").toString());
    assertEquals("co EBOM -from-> bo null : current", rel("from.current").toString());
    EnoviaObject path = bo("from[EBOM].to.name");
    assertEquals(EnoviaObject.End.FROM, path.getEnd());
    assertEquals("EBOM", path.getRelationship());
    assertEquals("EBOM", path.getNext().getRelationship());
    assertEquals(EnoviaObject.End.TO, path.getNext().getEnd());
  }

  @Test
  public void programCallsKeepTheirArguments() throws Exception {
    Selectable jpo = bo("program[enumType -method getEnumValue \"In Work\" b]").getSelectable();
    assertEquals(Selectable.Kind.PROGRAM, jpo.getKind());
    assertEquals("enumType", jpo.getName());
    assertEquals("getEnumValue", jpo.getMethod());
    assertEquals(Arrays.asList("In Work", "b"), jpo.getArguments());
    assertEquals("program[x -method m]", rel("to.program[x -method m]").getLast().getSelectable().getText());
  }

  @Test
  public void selectablesThatDoNotFitAreRefused() throws Exception {
    for (String selectable : new String[] {"", "unknown", "fromtype", "from[EBOM]", "from.name", "attribute[]",
        "attribute[Weight].size", "name name", "program[x]", "program[x -method", "from[EBOM.to.name"}) {
      try {
        bo(selectable);
        fail(selectable);
      } catch (ParseException expected) {
      }
    }
    try {
      rel("from[EBOM].name");
      fail();
    } catch (ParseException expected) {
    }
  }

  @Test(expected = NotImplementedException.class)
  public void evaluateIsNotImplemented() throws Exception {
    bo("evaluate[revision == last]");
  }

  @Test
  public void charactersThatStartNoTokenAreLexicalErrors() throws Exception {
    for (String selectable : new String[] {"$name", "from[EBOM].{"}) {
      try {
        bo(selectable);
        fail(selectable);
      } catch (TokenMgrError expected) {
      }
    }
  }
}
