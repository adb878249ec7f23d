/*
 * Fans each error event out to every notifier registered with it, so several reporting targets can
 * be combined behind the single ErrorNotifier interface. Each method loops over the registered
 * list in registration order and forwards its arguments unchanged; with nothing registered, every
 * event is dropped.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.sxi.config.api.config.ErrorNotifier;
import com.dalvaza.sxi.config.api.xml.ObjectType;

import java.util.ArrayList;
import java.util.List;

/** Stacking error notifier */
public class MultiErrorNotifier implements ErrorNotifier {
    public MultiErrorNotifier() {}

    /**
     * Appends without checking for duplicates, so a notifier registered twice receives each event
     * twice; returning this lets calls be chained, e.g. new
     * MultiErrorNotifier().register(a).register(b).
     */
    public MultiErrorNotifier register(ErrorNotifier notifier) {
        registered.add(notifier);
        return this;
    }

    @Override
    public void ignoredSelectable(
        ObjectType.Type kind,
        String objectType,
        String objectTypeField,
        String fieldName,
        String selectable)
    {
        // No exception is caught, so if one notifier throws, the notifiers registered after it are
        // not called for that event.
        for (ErrorNotifier n : registered) {
            n.ignoredSelectable(
                kind,
                objectType,
                objectTypeField,
                fieldName,
                selectable);
        }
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
        for (ErrorNotifier n : registered) {
            n.mqlParseError(
                kind,
                objectType,
                objectTypeField,
                fieldName,
                selectable,
                error);
        }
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
        for (ErrorNotifier n : registered) {
            n.mqlQueryExpand(
                kind,
                objectType,
                objectTypeField,
                fieldName,
                selectable,
                error);
        }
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
        for (ErrorNotifier n : registered) {
            n.mqlIntrospection(
                kind,
                objectType,
                objectTypeField,
                fieldName,
                selectable,
                error);
        }
    }

    @Override
    public void unknownBOTYPE(String type) {
        for (ErrorNotifier n : registered) {
            n.unknownBOTYPE(type);
        }
    }

    @Override
    public void unknownRELATIONSHIPTYPE(String type) {
        for (ErrorNotifier n : registered) {
            n.unknownRELATIONSHIPTYPE(type);
        }
    }

    /**
     * Holds notifiers in registration order, which is the order each event is delivered in; it is
     * only ever appended to.
     */
    private final List<ErrorNotifier> registered = new ArrayList<>();
}
