package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.sxi.config.api.config.ConfigXMLTransformBuilder;
import com.dalvaza.sxi.config.api.config.ErrorNotifier;
import com.dalvaza.sxi.config.api.config.MQLSelectableFilter;
import com.dalvaza.sxi.config.api.jpo.JPOHandler;
import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.dalvaza.sxi.impl.sdc.DefaultSDCObjectGraphMapper;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.util.Arrays;

import matrix.db.Context;

import org.apache.log4j.Logger;

/**
 * Builder for configurable {@link ConsolidationServerConfigXMLTransformer}.
 * Use {@link #create(Context)} to get an instance.
 *
 */
public class AggregationRuleGenerator implements ConfigXMLTransformBuilder {
    /**
     * Returns a new list on each call. The only default handler is EmxEnumTypeGetEnumValue.
     */
    public static Iterable<JPOHandler> getDefaultReplacedJPOs() {
        return Arrays.asList(new EmxEnumTypeGetEnumValue());
    }
    /**
     * Set the {@link Logger} used by the AggregationRuleGenerator by default to log issues with.
     * @param logger The logger instance, may not be null.
     */
    @Override
    public ConfigXMLTransformBuilder withLogger(final Logger logger) {
        this.logger = logger;
        return this;
    }
    /**
     * Allows to override the default {@link SDCObjectGraphConfig}.
     * @param config The configuration instance, may not be null.
     */
    @Override
    public ConfigXMLTransformBuilder withSDCObjectGraphConfig(final SDCObjectGraphConfig config) {
        this.sdcConfig = config;
        return this;
    }
    @Override
    public ConfigXMLTransformBuilder withMetaRenamer(final Function<String, String> metaRenamer){
        this.metaRenamer = metaRenamer;
        return this;
    }
    @Override
    public SDCObjectGraphConfig getSDCObjectGraphConfig(){
        return this.sdcConfig;
    }
    /**
     * Add a list of JPOHandlers. By default, the transformer is configured with  {@link EmxEnumTypeGetEnumValue}.
     * @param jpo The {@link JPOHandler}s to register.
     */
    @Override
    public ConfigXMLTransformBuilder addJPOHandlers(final Iterable<JPOHandler> jpo) {
        // Handlers are appended to the defaults, not swapped for them. When ConfigXMLTransform
        // indexes the handlers, a later one with the same JClass and JMethod replaces an earlier
        // one, so this is how a default gets overridden.
        this.jpoHandlers = Iterables.concat(jpoHandlers, jpo);
        return this;
    }
    /**
     * Allows to override the MQL selectable filtering behavior.
     * @param instance The {@link MQLSelectableFilter} instance, may not be null.
     */
    @Override
    public ConfigXMLTransformBuilder withMQLSelectableFilter(final MQLSelectableFilter instance) {
        this.selectableFilter = instance;
        return this;
    }
    /**
     * Register an additional {@link ErrorNotifier}; errors are always reported to the logger as well.
     * @param instance The {@link ErrorNotifier} instance, may be null.
     */
    @Override
    public ConfigXMLTransformBuilder withErrorNotifier(ErrorNotifier instance) {
        // Only one extra notifier is kept, and each call replaces the last one. Passing null
        // leaves only the logger.
        this.errorNotifier = instance;
        return this;
    }
    @Override
    public com.dalvaza.sxi.config.api.config.ConsolidationServerConfigXMLTransformer create(final Context context) throws Exception
    {
        MultiErrorNotifier notifier = new MultiErrorNotifier();
        // The logger notifier is always registered. The extra notifier is added only when it is
        // non-null.
        notifier.register(new LogErrorNotifier(logger));
        if(errorNotifier != null) {
        	notifier.register(errorNotifier);
        }
        // Each call builds a new transformer from the settings as they stand now. Later builder
        // calls do not change transformers that were already created.
        return new ConsolidationServerConfigXMLTransformer(notifier, sdcConfig, context, jpoHandlers, metaRenamer, selectableFilter);
    }
    private Logger logger = Logger.getLogger(AggregationRuleGenerator.class);
    private SDCObjectGraphConfig sdcConfig = new DefaultSDCObjectGraphMapper();
    private Iterable<? extends JPOHandler> jpoHandlers = getDefaultReplacedJPOs();
    private MQLSelectableFilter selectableFilter = new DefaultMQLSelectableFilter();
    /**
     * The default renamer returns meta names unchanged.
     */
    private Function<String, String> metaRenamer = new Function<String, String>() { public String apply(String s) { return s; } };
    private ErrorNotifier errorNotifier = null;
}
