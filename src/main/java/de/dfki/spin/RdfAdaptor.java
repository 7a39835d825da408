/*
 * Builds a SpinTypeSystem from the classes and properties of a Jena ontology model, and converts
 * between SPIN ObjectNode trees and RDF individuals in both directions. createSpinTypeSystem makes
 * two passes over the model. The first turns class resources into SpinTypes, and the second
 * attaches each property as a slot on its domain types. writeObjectToRDF walks an ObjectNode tree,
 * collects its statements and adds them to the model at the end. createObjectFromRdf walks an
 * individual's statements back into an ObjectNode tree, optionally limited in depth. Namespace
 * lookups go through getNameSpace, which caches one NameSpace per full URI.
 */
package de.dfki.spin;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RdfAdaptor {
    /**
     * This is the model passed to the constructor. Both extraction passes read it, and
     * writeObjectToRDF adds statements to it.
     */
    private OntModel m_model;
    /**
     * Keyed by full namespace URI, so repeated lookups of the same namespace, by URI or by
     * abbreviation, return the same NameSpace instance.
     */
    private HashMap<String,NameSpace> m_nameSpaceMap = new HashMap<String,NameSpace>();
    
    /**
     * Records the minted resource for each ObjectNode written without a url slot. Nodes that carry
     * a url slot are not recorded.
     */
    private HashMap<TreeObject, RDFNode> m_rdfNodes = new HashMap<TreeObject, RDFNode>();

    /**
     * Each row holds a full namespace URI and then its abbreviation. getNameSpace searches both
     * columns, and its loops do not stop at the first hit, so the last matching row wins.
     */
    public String[][] m_nameSpaceAbbreviations = {
            {"http://www.w3.org/2000/01/rdf-schema#","rdf"},
            {"http://www.w3.org/1999/02/22-rdf-syntax-ns#","rdfSyntax"},
            {"http://protege.stanford.edu/kb#","kb"}};

    /**
     * A null table keeps the three default pairs. A non-null one replaces them entirely rather
     * than adding to them.
     */
    public RdfAdaptor(OntModel ontModel,String[][] nameSpaceAbbreviations) {
        if (nameSpaceAbbreviations != null) {
            m_nameSpaceAbbreviations = nameSpaceAbbreviations;
        }

        m_model = ontModel;
    }

    /**
     * Maps the namespace name joined directly, with no separator, to the property's local name
     * onto the Jena property. extractProperties fills it once per domain of each property,
     * overwriting the same key each time.
     */
    private HashMap<String,Property> m_propertyMap = new HashMap<String,Property>();
    /**
     * Maps a property resource to the XSD datatype derived from its system#range literal. The
     * value is null when the literal names a type that extractProperties does not handle.
     */
    private HashMap<Resource,RDFDatatype> m_literalPropertyTypeMap = new HashMap<Resource, RDFDatatype>();

    /**
     * Object gains a String-valued url slot, and the base types Resource, Class and Property are
     * added. Classes are then extracted before properties, so the domain and range lookups in
     * extractProperties see the types extractClasses registered with their supertypes.
     * updateAllTypes runs last, after every type and slot exists.
     */
    public SpinTypeSystem createSpinTypeSystem() {
        SpinTypeSystem sts = new SpinTypeSystem();

        // Object is fetched with automatic type construction switched off. The switch is turned
        // back on before the extraction passes, which call getType with it on.
        sts.setAutomaticTypeConstruction(false);
        SpinType objectType = sts.getType("Object");
        sts.setAutomaticTypeConstruction(true);

        // writeObjectToRDF checks this url slot to decide whether a node refers to an existing
        // resource or needs a freshly minted one.
        objectType.addSlot("url",null,null,new SpinType[] {sts.getType("String")},null);

        // With the default table, the abbreviation rdf resolves to the rdf-schema namespace and
        // rdfSyntax to the rdf-syntax namespace.
        sts.addType(new SpinType(sts,"Resource",getNameSpace("rdf"),null,new SpinType[]{objectType}));
        sts.addType(new SpinType(sts,"Class",   getNameSpace("rdf"),null,new SpinType[]{objectType}));
        sts.addType(new SpinType(sts,"Property",getNameSpace("rdfSyntax"),null,new SpinType[]{objectType}));        

        System.out.println("extractClasses start");
        extractClasses(sts);
        System.out.println("extractClasses finished");
        extractProperties(sts);
        System.out.println("extractProperties finished");

        sts.updateAllTypes();
        return sts;
    }

    
    /**
     * Turns every subject whose rdf:type is one of the five listed class URIs into a SpinType. The
     * type is named by the subject's local name and takes its rdfs:subClassOf targets as
     * supertypes.
     */
    private void extractClasses(SpinTypeSystem sts) {
        Property typeProperty =
                m_model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type");
        Property subClassProperty =
                m_model.getProperty("http://www.w3.org/2000/01/rdf-schema#", "subClassOf");
           
        ResIterator iter = m_model.listSubjects();
        while (iter.hasNext()) {
            Resource res = iter.nextResource();
            
            if (res.hasProperty(typeProperty)) {
                // getProperty yields a single statement, so only one rdf:type of the subject is
                // examined. A subject with several types may be skipped if that statement is not
                // one of the class URIs.
                RDFNode type = res.getProperty(typeProperty).getObject();

                // A literal rdf:type value fails canAs(Resource), so the subject is skipped.
                if (type.canAs(Resource.class)) {
                    String typeURI = type.as(Resource.class).getURI();
                    if (typeURI.equals("http://smartweb.semanticweb.org/ontology/linginfo#ClassWithLingInfo") ||
                            typeURI.equals("http://smartweb.semanticweb.org/ontology/discourse#ClassWithReference") ||
                            typeURI.equals("http://smartweb.semanticweb.org/ontology/discourse#PatternClass") ||
                            typeURI.equals("http://www.w3.org/2000/01/rdf-schema#Class") ||
                            typeURI.equals("http://www.w3.org/2002/07/owl#Class")) {

                        ArrayList<SpinType> superclasses = new ArrayList<SpinType>();
                        // Each rdfs:subClassOf statement whose object is a resource adds one
                        // supertype. Literal objects are ignored.
                        StmtIterator pIter = res.listProperties(subClassProperty);
                        while (pIter.hasNext()) {
                            Statement superclassStmt = pIter.nextStatement();

                            if (superclassStmt.getObject().canAs(Resource.class)) {
                                Resource superclass = superclassStmt.getObject().as(Resource.class);
                                NameSpace nameSpace = getNameSpace(superclass.getNameSpace());
                                // Registering the superclass's namespace lets its abbreviation
                                // resolve later, for example when getProperty splits a slot name.
                                sts.addNameSpace(nameSpace);
                                superclasses.add(sts.getType(superclass.getLocalName(),nameSpace));
                            }
                        }
                        // A class with no usable subClassOf statement becomes a direct subtype of
                        // Object, so every extracted type has at least one supertype.
                        if (superclasses.size() == 0) {
                            superclasses.add(sts.getType("Object"));
                        }

                        SpinType[] sc = superclasses.toArray(new SpinType[superclasses.size()]);
                        NameSpace nameSpace = getNameSpace(res.getNameSpace());

                        // Resources without a local name get no type, because there is no name to
                        // register them under. The class's namespace is registered like a
                        // superclass's, so slot names with its abbreviation resolve.
                        if (res.getLocalName() != null) {
                            sts.addNameSpace(nameSpace);
                            // The class resource becomes the type's info object. writeObjectToRDF
                            // later casts it back to Resource and uses it as the rdf:type of each
                            // node it writes.
                            SpinType spinType = new SpinType(sts,
                                                             res.getLocalName(),
                                                             nameSpace,
                                                             res,
                                                             sc);
                            sts.addType(spinType);
                        }
                    }
                }
            }
        }

    }

    private static final boolean c_complainAboutMissingDomainAndRange = false;
    
    /**
     * Turns each subject whose rdf:type local name is Property, PropertyWithLingInfo,
     * ObjectProperty or DatatypeProperty into slots: one slot on every rdfs:domain type, typed by
     * its rdfs:range. Only the local name is compared, so these names in any namespace qualify.
     */
    private void extractProperties(SpinTypeSystem sts) {
        Property typeProperty =
                m_model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type");

        // String is fetched with automatic construction off, the same way Object is in
        // createSpinTypeSystem. Literal and xsd:string ranges below map to this type.
        sts.setAutomaticTypeConstruction(false);
        SpinType stringType = sts.getType("String");
        sts.setAutomaticTypeConstruction(true);
        
        ResIterator iter = m_model.listSubjects();
        while (iter.hasNext()) {
            Resource res = iter.nextResource();
                
            if (res.hasProperty(typeProperty)) {
                RDFNode type = res.getProperty(typeProperty).getObject();
                        
                if (type.canAs(Resource.class)
                    && (type.as(Resource.class).getLocalName().equals("Property") 
                        || type.as(Resource.class).getLocalName().equals("PropertyWithLingInfo")
                        || type.as(Resource.class).getLocalName().equals("ObjectProperty")
                        || type.as(Resource.class).getLocalName().equals("DatatypeProperty"))) {

                    // A property can have several domains but only one range. Each rdfs:range
                    // statement overwrites range, so when there are several, the last one iterated
                    // wins.
                    ArrayList<Resource> domains = new ArrayList<Resource>();
                    Resource range = null;
                    String subRange = null;

                    StmtIterator pIter = res.listProperties();
                    while (pIter.hasNext()) {
                        Statement stmt = pIter.nextStatement();

                        if (stmt.getPredicate().getURI().equals("http://www.w3.org/2000/01/rdf-schema#domain")) {
                            domains.add(stmt.getObject().as(Resource.class));
                        }
                        if (stmt.getPredicate().getURI().equals("http://www.w3.org/2000/01/rdf-schema#range")) {
                            range = stmt.getObject().as(Resource.class);
                        }
                        // The system#range literal only fills m_literalPropertyTypeMap and does
                        // not change the slot's range type below. For example, integer maps to
                        // XSDinteger, while string, symbol and cls all map to XSDstring.
                        if (stmt.getPredicate().getURI().equals("http://protege.stanford.edu/system#range")
                            && stmt.getObject().canAs(Literal.class)) {
                            Literal lit = stmt.getObject().as(Literal.class);
                            String protegeType = lit.getString();
                            XSDDatatype datatype = null;

                            if (protegeType.equals("string") ||
                                protegeType.equals("symbol") ||
                                protegeType.equals("cls")) {
                                datatype = XSDDatatype.XSDstring;
                            } else if (protegeType.equals("integer")) {
                                datatype = XSDDatatype.XSDinteger;
                            } else  if (protegeType.equals("float")) {
                                datatype = XSDDatatype.XSDfloat;
                            } else if (protegeType.equals("boolean")) {
                                datatype = XSDDatatype.XSDboolean;
                            }  
                            // An unrecognised value is still stored after the message, as a null
                            // datatype.
                            if (datatype == null) {
                                Debug.println("do not know how to handle "+res.getURI()+
                                              " subRange value: "+protegeType+"\n");
                            }

                            m_literalPropertyTypeMap.put(res,datatype);
                        }
                    }
                        
                    for (Resource domain : domains) {
                        // A property with no rdfs:range gets no slot on any of its domains.
                        if (domain == null || range == null) {
                            continue;
                        }
                            
                        NameSpace nsDomain = getNameSpace(domain.getNameSpace());
                        // The domain type is looked up by the domain's local name within the
                        // domain's own namespace.
                        SpinType domainType = sts.getType(domain.getLocalName(),nsDomain);
                        SpinType[] rangeTypes = null;
                        NameSpace nsRange = getNameSpace(range.getNameSpace());

                        // Both spellings of rdfs:Literal and xsd:string map to the built-in String
                        // type. An anonymous class expression (a blank node, e.g. a union) has no
                        // name and maps to Object. Every other range maps to the type with that
                        // local name.
                        if (range.isAnon()) {
                            rangeTypes = new SpinType[] {sts.getType("Object")};
                        } else if (range.getURI().equals("http://www.w3.org/2000/01/rdf-schema#Literal") 
                            || range.getURI().equals("http://www.w3.org/2000/01/rdf-schema#literal")
                            || range.getURI().equals("http://www.w3.org/2001/XMLSchema#string")) {
                            rangeTypes = new SpinType[] {stringType};
                        } else {
                            rangeTypes =
                                new SpinType[] {sts.getType(range.getLocalName(),nsRange) };
                        }
                            
                        // The slot takes the property's own namespace and local name, and keeps
                        // the Jena property so the slot refers back to it.
                        NameSpace nameSpace = getNameSpace(res.getNameSpace());
                        domainType.addSlot(res.getLocalName(),
                                           nameSpace,
                                           res.as(Property.class), //property
                                           rangeTypes,
                                           null);
                        // The same property is stored once per domain under the same key, so later
                        // domains simply overwrite the entry.
                        m_propertyMap.put(nameSpace.getName()+res.getLocalName(),res.as(Property.class));
                    }
                }
            }
        }
    }

    /**
     * Accepts either a full namespace URI or an abbreviation from m_nameSpaceAbbreviations and
     * returns the cached NameSpace for the full URI, creating it on first use. For example, with
     * the default table, both kb and the kb URI resolve to one instance whose abbreviation is kb.
     */
    NameSpace getNameSpace(String nameSpace) {
        // check if abbreviation was passed
        String fullNameSpace = nameSpace;
        for (int i = 0; i < m_nameSpaceAbbreviations.length; i++) {
            if (m_nameSpaceAbbreviations[i][1].equals(nameSpace)) {
                fullNameSpace = m_nameSpaceAbbreviations[i][0];
            }
        }
        
        NameSpace entry = m_nameSpaceMap.get(fullNameSpace);
        if (entry == null) {
            // get abbreviation
            String abbreviation = fullNameSpace;
            for (int i = 0; i < m_nameSpaceAbbreviations.length; i++) {
                if (m_nameSpaceAbbreviations[i][0].equals(fullNameSpace)) {
                    abbreviation = m_nameSpaceAbbreviations[i][1];
                }
            }
            entry = new NameSpace(fullNameSpace,abbreviation);
            m_nameSpaceMap.put(fullNameSpace,entry);
        }

        return entry;
    }

    /**
     * This static counter is shared by every adaptor instance. Each minted resource takes the
     * current value and increments it, so the first object written gets the suffix s1 and the next
     * one s2.
     */
    private static int s_spinId = 1;

    /** writes the object to the model and returns the individual object. */
    public Individual writeObjectToRDF(ObjectNode on) {
        // Focus and media lists are passed as null. The returned resource, whether minted or taken
        // from the url slot, is viewed as an Individual through Jena's as().
        return writeObjectToRDF(on,null,null).as(Individual.class);
    }

    
    /**
     * Gathers every statement of the whole tree into one list and adds them to the model only
     * after the recursion finishes. The model therefore stays unchanged while the tree is still
     * being converted.
     */
    Resource writeObjectToRDF(ObjectNode on,
                                     ArrayList<Individual> focusObjects,
                                     ArrayList<ObjectNode> mediaObjects) {
        ArrayList<Statement> statements = new ArrayList<Statement>();
        
        Resource res = writeObjectToRDF(on,statements,focusObjects,mediaObjects);
        for (Statement statement : statements) {
            m_model.add(statement);
        }
        
        return res;
    }
    
    
    /**
     * A node without a url slot gets a fresh resource, an rdf:type statement and statements for
     * each of its slots. A node with a url slot is only referenced by that URI, and none of its
     * other slots are written.
     */
    Resource writeObjectToRDF(ObjectNode on,
                                     ArrayList<Statement> statements,
                                     ArrayList<Individual> focusObjects,
                                     ArrayList<ObjectNode> mediaObjects) {

        Property typeProperty =
                m_model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type");

        Resource res;
        if (!on.hasSlot("url")) {
            res = m_model.createResource("http://smartweb.semanticweb.org/individuals/spin#s"+s_spinId++);
                            
            m_rdfNodes.put(on,res);
        
            // The rdf:type object is the type's info object, which extractClasses sets to the
            // class resource.
            statements.add(m_model.createStatement(res,typeProperty,
                                                   (Resource)on.getType().getInfoObject()));

            for (TreeObject cn : on.getChildNodes()) {
                if (cn instanceof SlotNode) {
                    // The type system is taken from the node's own type, so nested slot names
                    // resolve their abbreviations through the same registry.
                    SpinTypeSystem sts = on.getType().getSpinTypeSystem();
                    writeSlotToRDF((SlotNode)cn,sts,res,statements,focusObjects,mediaObjects);
                }
            }
        } else {
            // objects with an url slot refer to an existing resource
            res = m_model.createResource(on.getSlotValueAsString("url"));
        }
        return res;
    }

    /**
     * Splits a slot name at its first dot into an abbreviation and a local name, resolving the
     * abbreviation through the type system. For example, kb.name gives the kb namespace and the
     * local name name. A name without a dot is looked up with an empty namespace string.
     */
    Property getProperty(SlotNode sn, SpinTypeSystem sts) { 
        String nameSpace="";
        int index = sn.getName().indexOf(".");
        if (index != -1) {
            nameSpace = sts.getNameSpace(sn.getName().substring(0,index)).getName();
        }

        String localName = (index != -1)? sn.getName().substring(index+1) : sn.getName();
        return (m_model.getProperty(nameSpace,localName));
    }
    
    /**
     * Writes one statement per child value of the slot, with the owning object as subject. Nested
     * ObjectNodes are written recursively into the same statement list. Children that are neither
     * ObjectNode nor ValueLeaf produce no statement.
     */
    void writeSlotToRDF(SlotNode sn,
                        SpinTypeSystem sts,
                        Resource object,
                        ArrayList<Statement> statements,
                        ArrayList<Individual> focusObjects,
                        ArrayList<ObjectNode> mediaObjects) {
        for (TreeObject cn : sn.getChildNodes()) {
            RDFNode value = null;
            
            if (cn instanceof ObjectNode) {
                value = writeObjectToRDF((ObjectNode)cn,statements,focusObjects,mediaObjects);
            } else if (cn instanceof ValueLeaf) {
                value = writeValueToRDF((ValueLeaf)cn);
            } 
            if (value != null) {
                Property slot = getProperty(sn,sts);
                statements.add(m_model.createStatement(object,slot,value));
            }
        }
    }

    /**
     * Jena chooses the XSD datatype from the Java class of the value, so for example a String
     * value becomes an xsd:string literal.
     */
    RDFNode writeValueToRDF(ValueLeaf vl) {
        return m_model.createTypedLiteral(vl.getValue());
    }

    /**
     * maxDepth -1 means no depth limit, so every reachable individual is expanded and the empty
     * exception list never matters.
     */
    public ObjectNode createObjectFromRdf(Individual ind, 
                                          HashMap<TreeObject, Individual>  rdfNodes,
                                          SpinTypeSystem sts
        ) {
        return createObjectFromRdf(ind,-1,new SpinType[0],rdfNodes,sts);
    }
    
    /**
     * Starts at depth 0 with a fresh processed map, so repeated individuals are detected only
     * within this one call. When rdfNodes is not null, it receives every created node paired with
     * its individual.
     */
    public ObjectNode createObjectFromRdf(Individual ind, 
                                          int maxDepth,
                                          SpinType[] exceptions,
                                          HashMap<TreeObject, Individual>  rdfNodes,
                                          SpinTypeSystem sts
        ) {
        return createObjectFromRdf(ind,0,
                                   new HashMap<Individual, ObjectNode>(),
                                   rdfNodes,
                                   maxDepth,
                                   exceptions,
                                   sts);
    }


    /**
     * An individual already in processed is returned as a deep copy of its first node instead of
     * being expanded again, which stops cycles. Because a node is registered before its slots are
     * appended, a cycle back to an individual that is still being filled copies a node that lacks
     * those slots.
     */
    private ObjectNode createObjectFromRdf(Individual ind, 
                                           int depth,
                                           HashMap<Individual, ObjectNode>  processed,
                                           HashMap<TreeObject, Individual>  rdfNodes,
                                           int maxDepth,
                                           SpinType[] exceptions,
                                           SpinTypeSystem sts
        ) {
            
        ObjectNode object = processed.get(ind);
        if (object != null) {
            object = (ObjectNode)object.deepCopy();
            if (rdfNodes != null) {
                rdfNodes.put(object,ind);
            }
        } else {
            NameSpace nameSpace = getNameSpace(ind.getRDFType().getNameSpace());
            String name = ind.getRDFType().getLocalName();
            // The individual's RDF type is matched to a type by local name and namespace. An
            // unknown type yields null, and no node is created.
            SpinType type = sts.getType(name,nameSpace);
            if (type == null) {
                return null;
            }
            
            object = new ObjectNode(type);

            object.assignNewObjectId(false);
            // The node is registered before its properties are read, so a statement that points
            // back to this individual finds it in processed.
            processed.put(ind,object);

            if (rdfNodes != null) {
                rdfNodes.put(object,ind);
            }

            // For example, with maxDepth 1 the root at depth 0 is expanded. Its object values at
            // depth 1 are returned with only their type, unless that type inherits from one of the
            // exceptions.
            if (maxDepth == -1 || depth < maxDepth || contains(exceptions,type)) {
                // ok, we need to go deeper
            } else {
                return object;
            }
            ArrayList<SlotNode> list = new ArrayList<SlotNode>();
            
            for (StmtIterator iter = ind.listProperties(); iter.hasNext();) {
                Statement statement = iter.next();
                
                // rdf:type statements produce no slot, since the node's SpinType already carries
                // the type.
                if (statement.getPredicate().getURI()
                    .equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
                } else {
                    SlotNode sn = createSlotFromRdf(statement.getPredicate(),
                                                    statement.getObject(),
                                                    depth,
                                                    processed,
                                                    rdfNodes,
                                                    maxDepth,
                                                    exceptions,
                                                    sts);
                    if (sn != null) {
                        list.add(sn);
                    }
                }
            }
            // Slots are appended together after all statements are read, and normalizeSlots then
            // runs on the complete set.
            object.appendChildNodes(list.toArray(new TreeObject[list.size()]));
            object.normalizeSlots();
        }
        return object;
    }

    /** checks if the specified list of types contains a type 
     * that the specified type inherits from.
     */
    static boolean contains(SpinType[] types,SpinType type) {
        for (SpinType st : types) {
            if (type.inheritsFrom(st)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true unless the type's local name is Property or PropertyWithLingInfo, in any
     * namespace. Individuals typed as properties are therefore not expanded into objects.
     */
    boolean isNotProperty(Resource rdfType) {
        if (rdfType.getLocalName().equals("Property") ||
            rdfType.getLocalName().equals("PropertyWithLingInfo")) {
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Builds one slot named abbreviation.localName, the same form getProperty splits when writing
     * back. Individuals with a non-property type become nested objects one level deeper. Literals
     * become ValueLeafs of their lexical form. Property references become a ValueLeaf in the
     * abbreviation.localName form. Any other node throws a RuntimeException.
     */
    public SlotNode createSlotFromRdf(Property prop, 
                                      RDFNode object,
                                      int depth,
                                      HashMap<Individual, ObjectNode>  processed,
                                      HashMap<TreeObject, Individual>  rdfNodes,
                                      int maxDepth,
                                      SpinType[] exceptions,
                                      SpinTypeSystem sts
        ) {
        String name = getNameSpace(prop.getNameSpace()).getAbbreviation()
            +"."+prop.getLocalName();
        // With the default table, rdf abbreviates the rdf-schema namespace, so this drops
        // rdfs:label statements. createObjectFromRdf skips the null it returns.
        if (name.equals("rdf.label")) {
            return null;
        }

        SlotNode slot = new SlotNode(name);

        if (object.canAs(Individual.class) && 
            object.as(Individual.class).getRDFType() != null && 
            isNotProperty(object.as(Individual.class).getRDFType())) {
            if (object.as(Individual.class).getRDFType() != null) {
                slot.appendChildNode(createObjectFromRdf(object.as(Individual.class),
                                                         depth+1,
                                                         processed,
                                                         rdfNodes,
                                                         maxDepth,
                                                         exceptions,
                                                         sts));
            } else {
                System.out.println("missing type"+object.as(Individual.class));
            }
        } else if (object.canAs(Literal.class)) {
            // getString gives the lexical form, so a typed literal loses its datatype. For
            // example, an integer 5 becomes the string 5.
            slot.appendChildNode(new ValueLeaf(object.as(Literal.class).getString()));
        } else if (object.canAs(Property.class)) {
            Property propRef = object.as(Property.class);
            String propRefNameSpace = getNameSpace(propRef.getNameSpace()).getAbbreviation();
            String propRefName = propRef.getLocalName();

            slot.appendChildNode(new ValueLeaf(propRefNameSpace+"."+propRefName));
        } else {
            throw new RuntimeException("Do not know how to create "+object);
        }
        return slot;
    }


    /**
     * Reads an RDF/XML ontology into an RDFS in-memory model and builds the type system, using an
     * ami abbreviation instead of kb. It then loads Spin with the template and dictionary files
     * and processes one fixed input. Finally it writes the first child of each result into the
     * model and prints the model.
     */
    public static void main(String[] args) {
       if (args.length != 3) {
           System.err.println("USAGE: java ...SpinTest <ontology-file> <template-file> <dictionary-file>");
       } else {
           try {
               OntModel heidi = ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM,null);

               Debug.println("reading OWL file... ["+args[0]+"]");
               heidi.read(args[0].toString(),"RDF/XML");
               RdfAdaptor rdfAdaptor =
                   new RdfAdaptor(heidi,
                                      new String[][] {{"http://www.w3.org/2000/01/rdf-schema#","rdf"},
                                                      {"http://www.w3.org/1999/02/22-rdf-syntax-ns#","rdfSyntax"},
                                                      {"http://ami.dfki.de/amimatter/dlp/","ami"}});
               SpinTypeSystem sts = rdfAdaptor.createSpinTypeSystem();
               System.out.println("type: "+sts.getType("_Phrase"));
               
               Debug.println("creation completed");

               SpinInitOptions initOptions = new SpinInitOptions();
               initOptions.setCheckRulesWhileReading(false);
               
               Spin spin = new Spin(
                                    new File[] {new File(args[1])},
                                    sts,
                                    new File[] {new File(args[2])},
                                    initOptions);
               TopNode[] tn = spin.process("flip flop");
               for (int i = 0; i < tn.length; i++) {
                   Debug.println("tn["+i+"]: "+tn[i]);
                   // Only the first child of each top node is written, and it must be an
                   // ObjectNode for the cast to succeed.
                   Individual ind = rdfAdaptor.writeObjectToRDF((ObjectNode)tn[i].getChildNodes()[0]);
                   Debug.println(ind);
               }

               heidi.write(System.out,"RDF/XML-ABBREV");
           } catch (ParseException pe) {
               Debug.println(pe.printMessage());
           }
       }
    }

}
