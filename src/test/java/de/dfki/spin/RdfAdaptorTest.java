/*
 * Loads an RDF/XML ontology into a Jena RDFS model and turns it into a SpinTypeSystem with
 * RdfAdaptor. It parses "flip flop" with Spin under that type system and writes the resulting
 * object back into the same model as an individual. Model and adaptor are per-instance fields
 * shared by every helper. So read must run before parse, and value and getIndividual see what
 * writeObjectToRDF added.
 */
package de.dfki.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * The RdfAdaptor program: a type system from the example ontology, and parse results written back.
 */
public class RdfAdaptorTest {
    /**
     * Namespace of the ontology's classes and properties; it maps to the prefix "ami", giving full
     * names such as ami.Footwear.
     */
    static final String c_ami = "http://ami.dfki.de/amimatter/dlp/";

    OntModel m_model = ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM, null);
    /**
     * Each inner pair is a namespace and its prefix.
     */
    RdfAdaptor m_adaptor = new RdfAdaptor(m_model, new String[][] {{c_ami, "ami"}});

    SpinTypeSystem read(String ontology) {
        m_model.read(new File(ontology).toURI().toString(), "RDF/XML");
        return m_adaptor.createSpinTypeSystem();
    }

    Individual parse(SpinTypeSystem sts, String rules) throws ParseException {
        SpinInitOptions options = new SpinInitOptions();
        // Rule checks while reading are switched off for these rule files.
        options.setCheckRulesWhileReading(false);
        Spin spin = new Spin(new File[] {new File(rules)}, sts, new File[] {new File("examples/ami.ldl")}, options);
        TopNode[] tn = spin.process("flip flop");
        assertEquals(1, tn.length);
        // The first child of the single top node must be an ObjectNode, or the cast fails.
        return m_adaptor.writeObjectToRDF((ObjectNode) tn[0].getChildNodes()[0]);
    }

    String value(Resource res, String property) {
        RDFNode node = res.getProperty(m_model.getProperty(c_ami, property)).getObject();
        // Literals give their string; resources give their URI, which callers pass to
        // getIndividual for nested objects.
        return node.isLiteral() ? node.asLiteral().getString() : node.asResource().getURI();
    }

    @Test
    public void exampleOntologyGivesClassesAndSlots() {
        SpinTypeSystem sts = read("examples/ami.rdf");
        SpinType footwear = sts.getType("Footwear");
        assertEquals("ami.Footwear", footwear.getFullName());
        // _Phrase is also looked up and must carry the ami prefix.
        assertEquals("ami._Phrase", sts.getType("_Phrase").getFullName());
        assertTrue(footwear.inheritsFrom(sts.getType("Thing")));
        assertEquals(c_ami + "Footwear", ((Resource) footwear.getInfoObject()).getURI());
        for (String slot : new String[] {"name", "kind"}) {
            assertEquals("ami." + slot, footwear.getSlot(slot).getFullName());
            // name and kind each take String as their first range, and url is checked the same way
            // below.
            assertEquals(sts.getType("String"), footwear.getSlot(slot).getRanges()[0]);
        }
        assertEquals(sts.getType("String"), footwear.getSlot("url").getRanges()[0]);
    }

    @Test
    public void exampleParseIsWrittenBackAsIndividual() throws ParseException {
        Individual ind = parse(read("examples/ami.rdf"), "examples/ami-rules.txt");
        assertEquals(c_ami + "Footwear", ind.getRDFType().getURI());
        assertEquals("flip flop", value(ind, "name"));
        assertEquals("sandal", value(ind, "kind"));
    }

    @Test
    public void nestedObjectsBecomeIndividualsAndUrlsRefer() throws ParseException {
        SpinTypeSystem sts = read("src/test/resources/rdf/shop.rdf");
        // A property whose range is a class gives a slot ranged over that type, here Person.
        assertEquals(sts.getType("Person"), sts.getType("Footwear").getSlot("owner").getRanges()[0]);
        Individual ind = parse(sts, "src/test/resources/rdf/shop-rules.txt");
        Individual owner = m_model.getIndividual(value(ind, "owner"));
        assertEquals(c_ami + "Person", owner.getRDFType().getURI());
        assertEquals("anna", value(owner, "name"));
        // maker comes back as a resource URI in the ami namespace, not as a literal.
        assertEquals(c_ami + "acme", value(ind, "maker"));
    }

    @Test
    public void anonymousRangeTakesAnyObject() throws ParseException {
        SpinTypeSystem sts = read("src/test/resources/rdf/union.rdf");
        // An anonymous range maps to Object, yet the written owner is still typed Person.
        assertEquals(sts.getType("Object"), sts.getType("Footwear").getSlot("owner").getRanges()[0]);
        Individual owner = m_model.getIndividual(value(parse(sts, "src/test/resources/rdf/union-rules.txt"), "owner"));
        assertEquals(c_ami + "Person", owner.getRDFType().getURI());
    }
}
