/*
 * Turns an indexer configuration into indexing-scope changes. For each indexed vault set it parses
 * the MQL selectable of every field on indexable business-object and relationship types, registers
 * each parsed path, and scans the paths that the type expander accepts. The constructor builds the
 * type hierarchy, the relationship schema and the expander, and every later parse step checks
 * types against that schema. Each vault set gets its own IndexingScopeDeducer, so scope collected
 * for one vault set is never mixed into another. Unknown types and parse failures are reported to
 * the ErrorNotifier, and the affected type or field is skipped.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.codelibrary.connector.enovia.ExportClassHierarchy;
import com.dalvaza.codelibrary.connector.enovia.RelationshipsGraph;
import com.dalvaza.codelibrary.connector.enovia.UnknownBusinessObjectType;
import com.dalvaza.codelibrary.connector.enovia.UnknownRelationshipType;
import com.dalvaza.codelibrary.connector.enovia.context.SafeContext;
import com.dalvaza.codelibrary.connector.enovia.context.SafeContextFactory;
import com.dalvaza.codelibrary.connector.enovia.mql.ast.EnoviaObject;
import com.dalvaza.codelibrary.connector.enovia.mql.parser.MQLParser;
import com.dalvaza.codelibrary.connector.enovia.mql.parser.ParseException;
import com.dalvaza.codelibrary.connector.enovia.mql.parser.TokenMgrError;
import com.dalvaza.codelibrary.connector.enovia.mql.visitor.BoTypeExpander;
import com.dalvaza.codelibrary.connector.enovia.mql.visitor.IndexingScopeDeducer;
import com.dalvaza.sxi.config.api.changes.IndexedVaultsChanges;
import com.dalvaza.sxi.config.api.changes.IndexerChanges;
import com.dalvaza.sxi.config.api.config.ErrorNotifier;
import com.dalvaza.sxi.config.api.config.MQLSelectableFilter;
import com.dalvaza.sxi.config.api.jpo.JPOHandler;
import com.dalvaza.sxi.config.api.jpo.TransformContext;
import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.dalvaza.sxi.config.api.xml.Field;
import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.dalvaza.sxi.config.api.xml.Indexer;
import com.dalvaza.sxi.config.api.xml.ObjectType;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

public class ConfigXMLTransform implements com.dalvaza.sxi.config.api.config.ConfigXMLTransform {
	
    /**
     * Receives every problem report: unknown types, ignored relationship selectables, parse errors
     * and introspection errors.
     */
    private final ErrorNotifier logger;
    protected final SDCObjectGraphConfig sdcObjectGraphConfig;
    private final SafeContext context;
    /**
     * Two-level lookup filled in the constructor, from JPO class name to method name to handler;
     * it is handed unchanged to each IndexingScopeDeducer.
     */
    private final Map<String, Map<String, JPOHandler>> jpoHandlers;
    private final MQLSelectableFilter mqlSelectableFilter;
    private final Function<String, String> metaRenamer;
    /**
     * Built from the raw Context and shared by schema and expander, so both work on the same type
     * hierarchy.
     */
    final Map<String, ExportClassHierarchy.TypeHierarchy> boHierarchy;
    final RelationshipsGraph schema;
    final BoTypeExpander expander;

    /**
     * The Context argument is used to build the business object hierarchy and the {@link RelationshipsGraph}.
     *
     * @param errorNotifier the receiver of reported errors
     * @param sdcObjectGraphConfig
     * @param context the Matrix API login {@link Context}
     * @param jpoHandlers the user-provided set of JPO method handlers
     * @param metaRenamer
     * @param mqlSelectableFilter a rule to exclude some selectables from the indexing scope
     * @throws Exception
     */
    public ConfigXMLTransform(final ErrorNotifier errorNotifier, final SDCObjectGraphConfig sdcObjectGraphConfig, final Context context, final Iterable<? extends JPOHandler> jpoHandlers, final Function<String, String> metaRenamer, final MQLSelectableFilter mqlSelectableFilter) throws Exception {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(jpoHandlers);
        Preconditions.checkNotNull(mqlSelectableFilter);
        this.logger = Preconditions.checkNotNull(errorNotifier);
        this.sdcObjectGraphConfig = Preconditions.checkNotNull(sdcObjectGraphConfig);
        // The wrapped context backs the relationship schema and the TransformContext, while the
        // raw Context is still used below to build the type hierarchy.
        this.context = new SafeContextFactory().create(context, false, Logger.getLogger(ConfigXMLTransform.class));
        this.metaRenamer = Preconditions.checkNotNull(metaRenamer);
        //Index JPOHandlers by JClass and JMethod
        this.jpoHandlers = new HashMap<String, Map<String,JPOHandler>>();
        // Example: handlers for enumType/getEnumValue and enumType/other end up in one inner map
        // under "enumType". A later handler with the same class and method replaces an earlier
        // one, so the last one in iteration order wins.
        for(final JPOHandler jpo:jpoHandlers){
            final String clazz = jpo.getJClass();
            final String method = jpo.getJMethod();
            Map<String, JPOHandler> jpos = this.jpoHandlers.get(clazz);
            if(jpos == null){
                jpos = new HashMap<String, JPOHandler>();
                this.jpoHandlers.put(clazz, jpos);
            }
            jpos.put(method, jpo);
        }
        // Must run before the next two lines, because both the schema and the expander take
        // boHierarchy.
        this.boHierarchy = ExportClassHierarchy.buildHierarchy(context);
        this.schema = new RelationshipsGraph(this.context).withAttributes().withBOHierarchy(boHierarchy);
        this.expander = new BoTypeExpander(boHierarchy, schema);
        this.mqlSelectableFilter = mqlSelectableFilter;
    }

    /**
     * Transform the object {@link Indexer}.
     * @param indexer the {@link Indexer} to transform.
     * @param changes the output configuration
     * @throws Exception
     */
    @Override
    public void transform(final Indexer indexer, final IndexerChanges changes) throws Exception {
        // Each vault set is transformed on its own, and its changes are appended in the order that
        // indexer.getIndexedVaults() yields them.
        for(final IndexedVaults vaults: indexer.getIndexedVaults()){
            final IndexedVaultsChanges vaultsChanges = transformVaults(vaults);
            if(vaultsChanges != null)
                changes.getIndexedVaultsChanges().add(vaultsChanges);
        }
    }
    private IndexedVaultsChanges transformVaults(final IndexedVaults vaults) throws Exception {
        // A new deducer is created per vault set. The anonymous TransformContext hands it the SDC
        // config and the unwrapped Matrix context.
        final IndexingScopeDeducer isd = new IndexingScopeDeducer(
                new TransformContext(){
                    @Override
                    public SDCObjectGraphConfig getSDCPathMapper(){ return sdcObjectGraphConfig; }
                    @Override
                    public Context getMatrixContext(){ return context.getContext(); }
                }, metaRenamer, jpoHandlers);
        // Business-object types are processed first, then relationship types. Both feed the same
        // indexing scope, which is then paired with the vault set in the returned changes.
        parseBOTypesSelectables(isd, vaults);
        parseRelTypesSelectables(isd, vaults);
        return new IndexedVaultsChangesWrapper(vaults, isd.getIndexingScope());
    }

    /**
     * Registers and scans the selectables of the indexed business object types of the vaults.
     * @param isd
     * @param vaults
     * @throws Exception
     */
    private void parseBOTypesSelectables(final IndexingScopeDeducer isd, final IndexedVaults vaults) throws Exception {
        for(final Map.Entry<String, ObjectType> botE:vaults.getBusinessObjectTypes().entrySet()){
            final String type = botE.getKey();
            //Skip types unknown to the schema.
            try{
                // getBusType is called only for its exception: an unknown type is reported once,
                // and all of its fields are skipped.
                schema.getBusType(type);
            }catch(final UnknownBusinessObjectType uboe){ logger.unknownBOTYPE(type); continue;}
            final ObjectType bot = botE.getValue();

            // Types that are known to the schema but not marked for indexing contribute nothing.
            if(!bot.isIndex())
                continue;
            for(final ObjectTypeFields botf:bot.getObjectTypeFields().values()){
                Preconditions.checkNotNull(botf);
                for(final Field field:botf.getFields()){
                    // A null result means the filter rejected the field or its selectable failed
                    // to parse, and any parse error has already been reported.
                    final EnoviaObject path = parseBOSelectable(botE.getValue(), botf.getName(), field);
                    if(path == null)
                        continue;
                    try {
                        // Registration comes before expansion, so the path is already registered
                        // when expand or scan throws. scan runs only when expand returns true.
                        isd.getIndexingScope().registerObjectForIndexing(path);
                        if(expander.expand(path))
                            isd.scan(path, botf.getName(), field);
                    } catch(final IllegalArgumentException e) {
                        // These three exception types are reported as parse errors and skip only
                        // this field. Any other exception leaves the method and stops the whole
                        // transform.
                        botypeParseError(botE.getValue(), botf.getName(), field, e);
                    } catch(final UnknownRelationshipType e) {
                        botypeParseError(botE.getValue(), botf.getName(), field, e);
                    } catch(final UnknownBusinessObjectType e) {
                        botypeParseError(botE.getValue(), botf.getName(), field, e);
                    }
                }
            }
        }
    }
    private void parseRelTypesSelectables(final IndexingScopeDeducer isd, final IndexedVaults vaults) throws Exception {
        for(final Map.Entry<String, ObjectType> relE:vaults.getRelationshipTypes().entrySet()){
            final String type = relE.getKey();
            // The kind is read up front so that it can be passed along with relationship
            // introspection errors.
            final ObjectType.Type kind = relE.getValue().getType();
            //Skip types unknown to the schema.
            try{
                // Same check as for business-object types: an unknown relationship type is
                // reported once, and all of its fields are skipped.
                schema.getRelationship(type);
            }catch(final UnknownRelationshipType urte){ logger.unknownRELATIONSHIPTYPE(type); continue; }
            final ObjectType bot = relE.getValue();

            if(!bot.isIndex())
                continue;
            for(final ObjectTypeFields reltf:bot.getObjectTypeFields().values()){
                for(final Field field:reltf.getFields()){
                    final EnoviaObject path = parseRelSelectable(relE.getValue(), reltf.getName(), field);
                    if(path == null)
                        continue;
                    try {
                        isd.getIndexingScope().registerObjectForIndexing(path);
                        // Same register-then-expand-then-scan sequence as the business-object
                        // loop.
                        if(expander.expand(path))
                            isd.scan(path, reltf.getName(), field);
                    } catch(final IllegalArgumentException e) {
                        // Relationship failures go to mqlIntrospection with the entry's kind,
                        // while business-object failures go to mqlParseError. Other exceptions
                        // propagate.
                        logger.mqlIntrospection(kind, type, reltf.getName(), field.getName(), field.getSelectable(), e);
                    } catch(final UnknownRelationshipType e) {
                        logger.mqlIntrospection(kind, type, reltf.getName(), field.getName(), field.getSelectable(), e);
                    } catch(final UnknownBusinessObjectType e) {
                        logger.mqlIntrospection(kind, type, reltf.getName(), field.getName(), field.getSelectable(), e);
                    }
                }
            }
        }
    }
    private void botypeParseError(final ObjectType type, final String typeFields, final Field field, final Throwable t) {
        // Reports with the type's own kind and name, so the notice identifies the failing type.
        logger.mqlParseError(type.getType(), type.getName(), typeFields, field.getName(), field.getSelectable(), t);
    }
    private EnoviaObject parseBOSelectable(final ObjectType type, final String typeFields, final Field field) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(type.getName());
        Preconditions.checkNotNull(field);
        // A rejected business-object field returns null without any notice, whereas a rejected
        // relationship field is reported as ignored.
        if (!mqlSelectableFilter.allowBusinessobjectTypeField(type.getName(), field))
            return null;
        final String selectable = field.getSelectable();
        try{
            // The selectable is parsed relative to the type's name, which becomes the root of the
            // returned path.
            return new MQLParser(new StringReader(selectable)).parseBusinessObject(type.getName());
        }catch( Throwable t){
            botypeParseError(type, typeFields, field, t);
            return null;
        }
    }

    /**
     * Parse the selectable of a relationship type {@link Field}.
     * @param type
     * @param typeFields
     * @param field
     * @return {@link MQLParser#parseRelationship(String)} on {@link Field#getSelectable()} of field, or null if the field is filtered out or cannot be parsed.
     */
    private EnoviaObject parseRelSelectable(final ObjectType type, final String typeFields, final Field field) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(field);
        // The rejection is reported through ignoredSelectable before the field is dropped.
        if (!mqlSelectableFilter.allowRelationshipTypeField(type.getName(), field)){
            logger.ignoredSelectable(type.getType(), type.getName(), typeFields, field.getName(), field.getSelectable());
            return null;
        }
        final String selectable = field.getSelectable();
        try {
            return new MQLParser(new StringReader(selectable)).parseRelationship(type.getName());
        } catch (final TokenMgrError t ){
            logger.mqlParseError(type.getType(), type.getName(), typeFields, field.getName(), field.getSelectable(), t);
        } catch (ParseException t) {
            logger.mqlParseError(type.getType(), type.getName(), typeFields, field.getName(), field.getSelectable(), t);
        } catch (NotImplementedException t) {
            logger.mqlParseError(type.getType(), type.getName(), typeFields, field.getName(), field.getSelectable(), t);
        }
        return null;
    }
}
