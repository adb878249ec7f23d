/*
 * Reports configuration problems met while handling MQL selectables by writing one message per
 * event to the given log4j logger. Ignored selectables and unknown object types are logged as
 * warnings; parse, query-expansion and introspection failures are logged as errors.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.sxi.config.api.config.ErrorNotifier;
import com.dalvaza.sxi.config.api.xml.ObjectType;

import org.apache.log4j.Logger;

/** Simple error notifier that logs errors. */
public class LogErrorNotifier implements ErrorNotifier {
    private final Logger logger;

    public LogErrorNotifier(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void ignoredSelectable(
        ObjectType.Type kind,
        String objectType,
        String objectTypeField,
        String fieldName,
        String selectable)
    {
        logger.warn(
            "Ignored selectable " + kind.toString() + '=' + objectType +
            " typeFields=" + objectTypeField + " field=" + fieldName
            + " selectable=" + selectable);
    }

    @Override
    public void mqlParseError(
        ObjectType.Type kind,
        String objectType,
        String objectTypeField,
        String fieldName,
        String selectable,
        Throwable error)
    {
        // The Throwable is passed as a second argument as well as having its message inlined, so
        // log4j also records its stack trace.
        logger.error(
            "while parsing MQL selectable "
            + kind.toString() + '=' + objectType + " FIELDS=" + objectTypeField
            + "' FIELD(name='" + fieldName + "', select='" + selectable + "'): " + error.getMessage(),
            error);
    }

    @Override
    public void mqlQueryExpand(
        ObjectType.Type kind,
        String objectType,
        String objectTypeField,
        String fieldName,
        String selectable,
        String error)
    {
        // The error arrives here as a String, so no stack trace is logged, and the type-fields
        // name is not part of the message.
        logger.error(
            "while analyzing MQL selectable "
            + kind.toString() + '=' + objectType + "' FIELD(name='" + fieldName + "', select='" + selectable + "'): " + error
        );
    }

    @Override
    public void mqlIntrospection(
        ObjectType.Type kind,
        String objectType,
        String objectTypeField,
        String fieldName,
        String selectable,
        Throwable error)
    {
        // This message names only the object type, field and selectable; the kind and the
        // type-fields name are left out.
        logger.error(
            "while introspecting MQL selectable TYPE='" + objectType
            + "' FIELD(name='" + fieldName + "', select='" + selectable + "'): " + error.getMessage(), error
        );
    }

    @Override
    public void unknownBOTYPE(String type) {
        // The message says introspection of this type is skipped; the log call itself is the only
        // action taken here.
        logger.warn("Skip introspection of MQL selectables of BOTYPE='" + type + "' because it does not seem to exist in ENOVIA.");
    }

    @Override
    public void unknownRELATIONSHIPTYPE(String type) {
        logger.warn("Skip introspection of MQL selectables of RELATIONSHIPTYPE='" + type + "' because it does not seem to exist in ENOVIA.");
    }
}
