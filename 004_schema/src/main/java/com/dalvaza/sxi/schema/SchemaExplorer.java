/*
 * Connects to a Matrix server, reads its type definitions through MQL list commands and turns them
 * into a Schema that a visitor prints as XML or YAML. buildSchema drives the work. initialize
 * opens an MQLCommand on the context. loadAttributes, loadBOTypes and, optionally,
 * loadRelationshipTypes parse the text output into the attributesSpec, boSpec and relSpec maps,
 * and removeDuplicateFields strips entries a type inherits from its parent. buildSchema then links
 * each BusinessObjectType or RelationshipType to its parent through setKindof, closes the MQL
 * command and aborts any open transaction. main parses command-line options and runs this path
 * once.
 */
package com.dalvaza.sxi.schema;

import com.dalvaza.sxi.schema.ast.BusinessObjectType;
import com.dalvaza.sxi.schema.ast.RelationshipType;
import com.dalvaza.sxi.schema.ast.Schema;
import com.dalvaza.sxi.schema.visitor.Visitor;
import com.dalvaza.sxi.schema.visitor.XmlVisitor;
import com.dalvaza.sxi.schema.visitor.YamlVisitor;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class is responsible for loading Enovia schema description. It will create a preliminary
 * graph view of Enovia schema, basically list business objects types, relationships and attributes
 * and creates relations between them.
 * 
 * It will then filter this graph view to make an interpretation of the Enovia ontology.
 *
 */
public class SchemaExplorer {
	/**
	 * 
	 * Persist a schema to XML file
	 * @param s
	 * @param out
	 * @throws FileNotFoundException
	 */
	public static void writeToXML(final Schema s, final File out) throws FileNotFoundException {
		// A FileNotFoundException from opening the file propagates before anything is written;
		// once the stream exists it is closed in the finally block even if the visitor throws.
		final PrintStream outputStream = new PrintStream(new FileOutputStream(out));
		try {
			final Visitor printer = new XmlVisitor();
			printer.setStream(outputStream);	
			printer.visitSchema(s);
		} finally {
		    outputStream.close();
		}
	}
	
	/**
	 * Create an object that is able to query Matrix.
	 * @param webappUrl
	 * @param username
	 * @param password
	 * @throws MatrixException
	 */
	public SchemaExplorer(final String webappUrl, final String username, final String password) throws MatrixException {
		// A connection failure is printed on standard error and then rethrown, so callers still
		// receive the MatrixException.
		try {
			ctx = new Context(webappUrl);
			ctx.setUser(username);
			ctx.setPassword(password);
		
			ctx.connect();
		} catch (final MatrixException e) {
			System.err.println("Error: could not connect to Matrix: " + e.getLocalizedMessage());
			throw e;
		}
	}
	
	/**
	 * Create an object that is able to query an Enovia server.
	 * @param context
	 */
	public SchemaExplorer(final Context context) {
		// The given context is used as it is and no connect call is made here, so it must already
		// be usable for MQL.
		ctx = context;
	}
	
	/**
	 * Execute a MQL query
	 * @param query
	 * @return
	 * @throws MatrixException
	 */
	public String query(final String query) throws MatrixException {
		// Relies on mql having been opened by initialize. Any non-empty error text from the
		// command becomes a MatrixException; otherwise the trimmed result is returned.
		mql.executeCommand(ctx, query);
		if (mql.getError().length() != 0) {
			throw new MatrixException(mql.getError().trim());
		}
		return mql.getResult().trim();
	}
	
	/**
	 * String.split treats the delimiter as a regular expression and drops trailing empty strings;
	 * with "\n" each output line of the command becomes one element.
	 */
	public String[] query(final String query, final String delimiter) throws MatrixException {
		return query(query).split(delimiter);
	}
	
	/**
	 * Initialize MQL query and load Enovia attributes, business object and relationship types.
	 * @throws MatrixException
	 */
	private void initialize(final SchemaBuilderConfig scanModeConfig) throws MatrixException {
		// Order matters: the MQL command must be open before any query, and removeDuplicateFields
		// must run after both type maps are filled because it looks up parent entries in them.
		mql = new MQLCommand();
		mql.open(ctx);
		loadAttributes();
		loadBOTypes(scanModeConfig.withTopBusinessObjectsTypeOnly());
		if (scanModeConfig.withRelationshipTypes()) {
			loadRelationshipTypes();
		}
		removeDuplicateFields();
	}
	
	/**
	 * Must be called on data just loaded,
	 * it will remove duplicated fields that are specified
	 * both in 'super' type and 'sub' type.
	 */
	private void removeDuplicateFields() {
		removeDuplicateFields(this.boSpec);
		removeDuplicateFields(this.relSpec);
	}
	
	/**
	 * For each type with a parent, drops the immediate attributes, from relationships and to
	 * relationships that the parent or any ancestor already lists. Example: Part is derived from
	 * Item, Item lists attribute Weight, and Part lists Weight and Color, so Part keeps only
	 * Color. Removals are collected in lists and applied after each loop, since removing from a
	 * HashSet while iterating over it throws ConcurrentModificationException.
	 */
	private void removeDuplicateFields(final Map<String, ? extends TypeDescription> entries) {
		for (final Entry<String, ? extends TypeDescription> e: entries.entrySet()) {
			final TypeDescription desc = e.getValue();
			if (desc.derived != null) {
				final TypeDescription d = entries.get(desc.derived);
				// A parent name with no entry in the same map stops the whole load with a
				// RuntimeException.
				if (d == null) {
					throw new RuntimeException("Could not find description of type: " + desc.derived);
				}
				final List<String> toRemove = new ArrayList<String>();
				for (final String attribute: desc.immediateAttributes) {
					if (hasAttribute(entries, d, attribute)) {
						toRemove.add(attribute);
					}
				}
				if (toRemove.size() != 0) {
					logger.info("Removing fields: " + StringUtils.join(toRemove, ", "));
					desc.immediateAttributes.removeAll(toRemove);
				}
				
				final List<String> toRemove1 = new ArrayList<String>();
				for (final String fromRel: desc.fromrels) {
					if (hasFromRelationship(entries, d, fromRel)) {
						toRemove1.add(fromRel);
					}
				}
				if (toRemove1.size() != 0) {
					logger.info("Removing `from' relationships: " + StringUtils.join(toRemove1, ", "));
					desc.fromrels.removeAll(toRemove1);
				}
				
				final List<String> toRemove2 = new ArrayList<String>();
				for (final String toRel: desc.torels) {
					if (hasToRelationship(entries, d, toRel)) {
						toRemove2.add(toRel);
					}
				}
				if (toRemove2.size() != 0) {
					logger.info("Removing `to' relationships: " + StringUtils.join(toRemove2, ", "));
					desc.torels.removeAll(toRemove2);
				}
			}
		}
	}
	
	/**
	 * Check if a type has given attribute specified in `from' relationships.
	 * @param type
	 * @param name
	 * @return
	 */
	private static boolean hasFromRelationship(final Map<String, ? extends TypeDescription> entries, final TypeDescription type, final String name) {
		// Walks the derived chain upward. It returns true as soon as the type or an ancestor lists
		// the name in fromrels, and false once it reaches a type without a parent.
		boolean result = false;
		if (type.fromrels.contains(name)) {
			result = true;
		} else if (type.derived != null) {
			final TypeDescription d = entries.get(type.derived);
			if (d == null) {
				throw new RuntimeException("Could not find description of type: " + type.derived);
			}
			result = hasFromRelationship(entries, d, name);
		}
		return result;
	}
	
	/**
	 * Check if a type has given attribute specified in `to' relationships.
	 * @param type
	 * @param name
	 * @return
	 */
	private static boolean hasToRelationship(final Map<String, ? extends TypeDescription> entries, final TypeDescription type, final String name) {
		// Same upward walk as hasFromRelationship, but over torels.
		boolean result = false;
		if (type.torels.contains(name)) {
			result = true;
		} else if (type.derived != null) {
			final TypeDescription d = entries.get(type.derived);
			if (d == null) {
				throw new RuntimeException("Could not find description of type: " + type.derived);
			}
			result = hasToRelationship(entries, d, name);
		}
		return result;
	}
	
	/**
	 * Same upward walk as hasFromRelationship, but over immediateAttributes; a missing ancestor
	 * entry raises a RuntimeException.
	 */
	private static boolean hasAttribute(final Map<String, ? extends TypeDescription> entries, final TypeDescription type, final String name) {
		boolean result = false;
		if (type.immediateAttributes.contains(name)) {
			result = true;
		} else if (type.derived != null) {
			final TypeDescription d = entries.get(type.derived);
			if (d == null) {
				throw new RuntimeException("Could not find description of type: " + type.derived);
			}
			result = hasAttribute(entries, d, name);
		}
		return result;
	}
	
	/**
	 * Contains information about an Enovia type.
	 *
	 */
	public static class TypeDescription {
		/**
		 * Names as printed by the list commands; the sets keep each name once even if a line
		 * repeats.
		 */
		final public Set<String> immediateAttributes = new HashSet<String>();
		final public Set<String> fromrels = new HashSet<String>();
		final public Set<String> torels = new HashSet<String>();
		/**
		 * Name of the parent type, or null for a root type. removeDuplicateFields and buildSchema
		 * rely on it being a key of the same map.
		 */
		public String derived = null;
	}
	
	/**
	 * Contains information about an Enovia business object type.
	 *
	 */
	public static class BODescription extends TypeDescription {
		/**
		 * Policy names in the order they appear in the output parsed by loadBOTypes.
		 */
		final public List<String> policies = new ArrayList<String>();
	}
	
	/**
	 * Contains information about an Enovia relationship type.
	 */
	public static class RELDescription extends TypeDescription {
	}
	
	/**
	 * Load all business object types that are defined in Enovia schema.
	 * 
	 * @throws MatrixException
	 */
	private void loadBOTypes(final boolean topBOTYPEsOnly) throws MatrixException {
		this.logger.info("Loading business object types schema");
        // The output has one header line per type, followed by indented property lines; the loop
        // attaches each property to the type whose header came last.
        final String[] bosDesc = query("list type * select immediateattribute fromrel torel policy derived", "\n");
        
        final String BO_PREFIX = "business type   ";
        final String ATTRIBUTE_PREFIX = "    immediateattribute = ";
        final String FROMREL_PREFIX = "    fromrel = ";
        final String TOREL_PREFIX = "    torel = ";
        final String DERIVED_PREFIX = "    derived = ";
        final String POLICY_PREFIX = "    policy = ";
        
        // desc stays null until the first header, so any property line before a header is ignored.
        BODescription desc = null;
        String boName = null;
        for (final String l: bosDesc) {
            if (l.startsWith(BO_PREFIX)) {
            	// A new header ends the previous type, which is stored now; with topBOTYPEsOnly
            	// true, types whose derived value was set are skipped. Example: the header
            	// 'business type   Part' gives boName 'Part', and a later '    derived = Item'
            	// line marks Part as derived, so it is dropped in top-only mode.
            	if (desc != null && (! topBOTYPEsOnly || desc.derived == null)) {
            		boSpec.put(boName, desc);
            	}
            	boName = l.substring(BO_PREFIX.length()).trim();
            	desc = new BODescription();
            } else if (l.startsWith(ATTRIBUTE_PREFIX)) {
            	if (desc != null) {
            		desc.immediateAttributes.add(l.substring(ATTRIBUTE_PREFIX.length()).trim());
            	}
            } else if (l.startsWith(FROMREL_PREFIX)) {
            	if (desc != null) {
            		desc.fromrels.add(l.substring(FROMREL_PREFIX.length()).trim());
            	}
            } else if (l.startsWith(TOREL_PREFIX)) {
            	if (desc != null) {
            		desc.torels.add(l.substring(TOREL_PREFIX.length()).trim());
            	}
            } else if (l.startsWith(DERIVED_PREFIX)) {
            	if (desc != null) {
            		desc.derived = l.substring(DERIVED_PREFIX.length()).trim();
            	}
            } else if (l.startsWith(POLICY_PREFIX)) {
            	if (desc != null) {
            		desc.policies.add(l.substring(POLICY_PREFIX.length()).trim());
            	}
            }
        }
        // The last type has no following header, so it is stored here with the same filter.
        if (boName != null && desc != null && (! topBOTYPEsOnly || desc.derived == null)) {
    		boSpec.put(boName, desc);
    	}
	}
	
	 
	private void loadRelationshipTypes() throws MatrixException {
		this.logger.info("Loading relationship types schema");
        // Same parsing scheme as loadBOTypes, but without policies and without filtering out
        // derived types: every relationship type listed is kept.
        final String[] bosDesc = query("list relation * select immediateattribute fromrel torel derived", "\n");
        
        final String BO_PREFIX = "relationship type   ";
        final String ATTRIBUTE_PREFIX = "    immediateattribute = ";
        final String FROMREL_PREFIX = "    fromrel = ";
        final String TOREL_PREFIX = "    torel = ";
        final String DERIVED_PREFIX = "    derived = ";
        
        RELDescription desc = null;
        String boName = null;
        for (final String l: bosDesc) {
            if (l.startsWith(BO_PREFIX)) {
            	// Stores the previous relationship type when a new header starts; the last one is
            	// stored after the loop.
            	if (boName != null) {
            		relSpec.put(boName, desc);
            	}
            	boName = l.substring(BO_PREFIX.length()).trim();
            	desc = new RELDescription();
            } else if (l.startsWith(ATTRIBUTE_PREFIX)) {
            	if (desc != null) {
            		desc.immediateAttributes.add(l.substring(ATTRIBUTE_PREFIX.length()).trim());
            	}
            } else if (l.startsWith(FROMREL_PREFIX)) {
            	if (desc != null) {
            		desc.fromrels.add(l.substring(FROMREL_PREFIX.length()).trim());
            	}
            } else if (l.startsWith(TOREL_PREFIX)) {
            	if (desc != null) {
            		desc.torels.add(l.substring(TOREL_PREFIX.length()).trim());
            	}
            } else if (l.startsWith(DERIVED_PREFIX)) {
            	if (desc != null) {
            		desc.derived = l.substring(DERIVED_PREFIX.length()).trim();
            	}
            }
        }
        if (boName != null) {
        	relSpec.put(boName, desc);
        }
	}
	
	
	/**
	 * Logs the message and wraps the exception in a RuntimeException, so this method never returns
	 * normally.
	 */
	public void error(final String errMsg, final Exception e) {
		logger.error(errMsg + ':' + e);
		throw new RuntimeException(e);
	}
	
	/**
	 * Query list of Enovia attributes.
	 * @throws MatrixException
	 */
	private void loadAttributes() throws MatrixException {
		// Pairs each 'type = ' line with the most recent attribute header; a later line for the
		// same attribute name overwrites the earlier value.
		final String[] allAttributes = query("list attribute * select type", "\n");
        final String ATTR_BEGIN = "attribute type   ";
        final String ATTR_TYPE_BEGIN = "    type = ";
        
        String attrName = null;
        for (final String l: allAttributes) {
        	if (l.startsWith(ATTR_BEGIN)) {
        		attrName = l.substring(ATTR_BEGIN.length()).trim();
        	} else if (l.startsWith(ATTR_TYPE_BEGIN)) {
        		final String type = l.substring(ATTR_TYPE_BEGIN.length()).trim();
        		attributesSpec.put(attrName, type);
        	}
        }
	}
	
	/**
	 * Return Enovia attribute type.
	 * @param attributeName
	 * @return
	 */
	public String getAttributeType(final String attributeName) {
		// checkNotNull rejects a null name with a NullPointerException; a name that loadAttributes
		// did not load gives null.
		return attributesSpec.get(Preconditions.checkNotNull(attributeName));
	}
	
	/**
	 * Query and build Enovia schema representation.
	 * @return
	 * @throws MatrixException
	 */
	public Schema buildSchema(final SchemaBuilderConfig scanModeConfig) throws MatrixException {
		// Types are created once per name. A parent may already have been added while its child
		// was handled, and in that case the existing object is reused.
		final Schema s = new Schema();
		try {
			initialize(scanModeConfig);
			
			for (final Entry<String, BODescription> e: boSpec.entrySet()) {
				final BODescription desc = e.getValue();
				BusinessObjectType t = s.boTypes.get(e.getKey());
				if (t == null) {
					t = new BusinessObjectType(e.getKey());
					// Only types taken from boSpec get this flag; parents created below for
					// linking do not.
					t.setIndexChildType(scanModeConfig.withTopBusinessObjectsTypeOnly());
					t.fill(this, e.getValue());
					s.boTypes.put(e.getKey(), t);
				}
				// A type that names itself as parent is not linked to itself. A missing parent
				// object is created on demand and filled from boSpec. In top-only mode derived
				// types never reach boSpec, so this branch is not taken.
				if (desc.derived != null && ! desc.derived.equals(t.getName())) {
					BusinessObjectType top = s.boTypes.get(desc.derived);
					if (top == null) {
						top = new BusinessObjectType(desc.derived);
						top.fill(this, boSpec.get(desc.derived));
						s.boTypes.put(desc.derived, top);
					}
					t.setKindof(top);
				}
			}
			
			// Relationship types go through the same create-once and link-to-parent steps as
			// business types, using relSpec.
			for (final Entry<String, RELDescription> e: relSpec.entrySet()) {
				final RELDescription desc = e.getValue();
				RelationshipType relType = s.relTypes.get(e.getKey());
				if (relType == null) {
					relType = new RelationshipType(e.getKey());
					relType.fill(this, desc);
					s.relTypes.put(e.getKey(), relType);
				}
				if (desc.derived != null && ! desc.derived.equals(e.getKey())) {
					RelationshipType derived = s.relTypes.get(desc.derived);
					if (derived == null) {
						derived = new RelationshipType(desc.derived);
						derived.fill(this, relSpec.get(desc.derived));
						s.relTypes.put(desc.derived, derived);
					}
					relType.setKindof(derived);
				}
			}
		} finally {
			// Cleanup runs whether or not building succeeded; a failure to close the MQL command
			// is only logged.
			try {
				mql.close(ctx);
			} catch (final MatrixException e) {
				logger.error("Can not close MQL query:" + e);
			}
			try {
				// A non-zero transaction type means a transaction is still open on the context, so
				// it is aborted. An abort failure goes through error and surfaces as a
				// RuntimeException.
				if (ctx.getTransactionType() != 0) {
					ctx.abort();
				}
			} catch (final MatrixException e) {
				error("Can not close Matrix context", e);
			}
		}
		return s;
	}
	
	/**
	 * These fields hold the connection and the parsed data shared by the loading methods and
	 * buildSchema. initialize fills the maps, which are keyed by type or attribute name.
	 */
	private final Logger logger = Logger.getLogger("SchemaExplorer");
	private Context ctx;
	private MQLCommand mql;
	private final Map<String, String> attributesSpec = new HashMap<String, String>();
	private final Map<String, RELDescription> relSpec = new HashMap<String, RELDescription>();
	private final Map<String, BODescription> boSpec = new HashMap<String, BODescription>();
	
	public static void main(final String[] args) {
		String username = "creator";
		String password = "";
		String url = null;
		final PrintStream defaultOutputStream = System.out;
		PrintStream outputStream = defaultOutputStream;
		// The XmlVisitor at index 1 is the default writer; -w picks the visitor whose getName
		// matches its argument, ignoring case.
		final Visitor[] schemaVisitors = new Visitor[] {new YamlVisitor(), new XmlVisitor()};
		final Visitor defaultPrinter = schemaVisitors[1];
		Visitor printer = defaultPrinter;
		
		// Parse user arguments
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-u") || args[i].equals("--username")) {
				if ((i + 1) >= args.length) {
					System.err.println("Error: option " + args[i]  + " requires an argument.");
					System.exit(1);
				}
				i++;
				username = args[i];
				
			} else if (args[i].equals("-p") || args[i].equals("--password")) {
				if ((i + 1) >= args.length) {
					System.err.println("Error: option " + args[i]  + " requires an argument.");
					System.exit(1);
				}
				i++;
				password = args[i];
				
			} else if (args[i].equals("-w") || args[i].equals("--writer")) {
				if ((i + 1) >= args.length) {
					System.err.println("Error: option " + args[i]  + " requires an argument.");
					System.exit(1);
				}
				i++;
				boolean found = false;
				for (final Visitor v: schemaVisitors) {
					if (v.getName().equalsIgnoreCase(args[i])) {
						printer = v;
						found = true;
						break;
					}
				}
				if (! found) {
					System.err.println("Error: unknown printer " + args[i]);
					System.exit(1);
				}
			} else if (args[i].equals("-o") || args[i].equals("--output")) {
				if ((i + 1) >= args.length) {
					System.err.println("Error: option " + args[i]  + " requires an argument.");
					System.exit(1);
				}
				i++;
				try {
					// The file is opened while arguments are parsed, so a bad path exits before
					// any connection is made.
					outputStream = new PrintStream(new FileOutputStream(new File(args[i])));
				} catch (final Exception e) {
					System.err.println("Error: can not open file " + args[i] + ": " + e.getLocalizedMessage());
					System.exit(1);
				}
				
			} else if (args[i].equals("-h") || args[i].equals("--help")) {
				System.out.println(	"NAME  com.dalvaza.codelibrary.connector.enovia.schemaexplorer.SchemaExplorer\n\n" +
									"Create Enovia.xml from Enovia schema\n\n" +
									"SYNOPSYS\n" +
									"    com.dalvaza.codelibrary.connector.enovia.EnoviaXMLGenerator\n" +
									"         [ -u user ] [ -p password ] [ -o file ] EnoviaURL\n\n" +
									"DESCRIPTION\n" +
									"    EnoviaURL: URL of Enovia portail, example: http://localhost:8080/enovia\n\n" +
									"OPTIONS\n" +
									"     -h --help\n" +
									"         Display this message and exit 0.\n\n" +
									"     -u --username\n" +
									"         Username to connect to Enovia. Default value is 'creator'.\n\n" +
									"     -p --password\n" +
									"         Password to connect to Enovia. Default value is ''.\n\n" +
									"     -w --writer\n" +
									"         Kind of output to be written, available: " + join(schemaVisitors, ", ") + ". " +
									"Default is " + defaultPrinter.getName() + ".\n\n" +
									"     -o --output\n" +
									"         Print output to file. Default value is standard output.\n"
									);
				System.exit(0);
				
			} else {
				if (url != null) {
					System.err.println("Unexpected parameter: " + args[i]);
					System.exit(1);
				}
				url = args[i];
			}
		}
		
		// buildSchema runs with default settings: top business object types only and no
		// relationship types.
		try {
			// Generate schema
			final SchemaExplorer generator = new SchemaExplorer(url, username, password);
			final Schema s = generator.buildSchema(new SchemaBuilderConfig());
			printer.setStream(outputStream);	
			printer.visitSchema(s);
		} catch (final Exception e) {
			System.err.println("Error occured: " + e.getLocalizedMessage());
			System.exit(1);
		} finally {
			// Only a stream opened with -o is closed; standard output is left open.
			if (outputStream != defaultOutputStream) {
				IOUtils.closeQuietly(outputStream);
			}
		}
	}
	
	
	/**
	 * Join a sequence of objects with a given delimiter.
	 * It returns an empty string if the sequence is empty.
	 * 
	 * @param seq
	 *            sequence of Objects
	 * @param delimiter
	 *            string joining two consecutive elements
	 * @return
	 */
	public static String join(final Object[] seq, final String delimiter) {
		// Example: {a, b, c} joined with ', ' gives 'a, b, c', and an empty array gives an empty
		// string. Each element is appended through its string form, so for visitors the text
		// depends on their toString.
		final StringBuffer buffer = new StringBuffer();
		if (seq.length > 0) {
			buffer.append(seq[0]);
		}
		for (int i = 1; i < seq.length; i++) {
			buffer.append(delimiter);
			buffer.append(seq[i]);
		}
		return buffer.toString();
	}
}
