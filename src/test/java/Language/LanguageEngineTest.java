/*
 * Tests a static LanguageEngine and a Database with its Contexts against examples/lacts.xml and
 * against small lexicons written to temp files. Hear turns an utterance into a lact name, Say
 * renders a lact's phrase for a speaker and listener, and Standardise rewrites text while setting
 * context variables. Since the engine is static, a setup step reloads the example before each
 * test. Tests that load their own lexicon add the characters they use afterwards.
 */
package Language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class LanguageEngineTest
	{
	/**
	 * Runs before each test, so every test starts from the example lexicon with alice, bob and
	 * carol added.
	 */
	@Before
	public void LoadExample() throws Exception
		{
		LanguageEngine.Load(new File("examples/lacts.xml"));
		LanguageEngine.AddCharacter("alice", "female", "innkeeper");
		LanguageEngine.AddCharacter("bob", "male", "guard");
		LanguageEngine.AddCharacter("carol", "male", "cook");
		}

	@Test
	public void HearingMatchesTheRightLact() throws Exception
		{
		assertEquals("greeting", LanguageEngine.Hear("bob", "Hi!", "alice"));
		assertEquals("question", LanguageEngine.Hear("bob", "Where is the pub?", "alice"));
		assertEquals("insult", LanguageEngine.Hear("bob", "You are a fool, sir", "alice"));
		assertEquals("farewell", LanguageEngine.Hear("bob", "Well, bye", "alice"));
		// "Hi!" gives greeting but "Hi there" must give "unknown", so one extra word changes the
		// match.
		assertEquals("unknown", LanguageEngine.Hear("bob", "Hi there", "alice"));
		}

	@Test
	public void AWordTokenIsHeardThroughAnyOfItsSynonyms() throws Exception
		{
		// The word element makes hello, hi and howdy one token, and [+hello] in the phrase accepts
		// any of them, so "hi there" matches.
		LanguageEngine.Load(Write("<lacts><word>hello, hi, howdy</word><lact name=\"hi\"><phrase>[+hello] there</phrase></lact></lacts>"));
		LanguageEngine.AddCharacter("ann", "female", "baker");
		LanguageEngine.AddCharacter("tom", "male", "merchant");
		// Repeating the identical call checks that the match holds on every call, not only the
		// first.
		for(int i = 0; i < 12; i++)
			assertEquals("hi", LanguageEngine.Hear("ann", "hi there", "tom"));
		}

	@Test
	public void StandardisingReplacesSynonymsAndUpdatesContext() throws Exception
		{
		Database db = new Database(new File("examples/lacts.xml"));
		Context global = new Context();
		db.AddToGlobalContext(global);
		Context local = db.CreateLocalContext();
		local.Add("me", "alice");
		// Trace: "Greetings" becomes hello, "Robert" becomes bob and "tavern" becomes inn, while
		// punctuation and the double space drop out. The context still records "tavern" as place.
		assertEquals("hello bob the apple at the inn", db.Standardise("Greetings,  Robert: the apple at the tavern!", global, local));
		assertEquals("bob", global.Get("him"));
		assertEquals("apple", global.Get("it"));
		assertEquals("tavern", global.Get("place"));
		// Mood starts as calm from the local context; the following "idiot" turns it to angry.
		assertEquals("calm", local.Get("mood"));
		db.Standardise("idiot", global, local);
		assertEquals("angry", local.Get("mood"));
		}

	@Test
	public void HearingOnesOwnNameLeavesHim() throws Exception
		{
		Database db = new Database(new File("examples/lacts.xml"));
		Context global = new Context();
		db.AddToGlobalContext(global);
		Context local = db.CreateLocalContext();
		// The speaker is bob, so hearing his own name "Robert" must leave "him" at nobody.
		local.Add("me", "bob");
		db.Standardise("Robert", global, local);
		assertEquals("nobody", global.Get("him"));
		}

	@Test
	public void HimGenderScoresTheOneLastHeardOf() throws Exception
		{
		// "him" is a global var defaulting to nobody, bob is a person word, and the phrase applies
		// only when him is male.
		LanguageEngine.Load(Write("<lacts><var name=\"him\" type=\"global\">nobody</var><word type=\"person\">bob</word><lact name=\"tell\"><phrase himgender=\"male\">I saw [him].</phrase></lact></lacts>"));
		LanguageEngine.AddCharacter("alice", "female", "innkeeper");
		LanguageEngine.AddCharacter("bob", "male", "guard");
		// Hearing "bob" sets him to bob, who was added as male, so the himgender phrase is chosen.
		LanguageEngine.Hear("alice", "bob", "carol");
		assertEquals("I saw bob.", LanguageEngine.Say("alice", "tell", "carol"));
		}

	@Test
	public void SayingFillsTokensWithAnAgreement() throws Exception
		{
		// With nothing heard, the example's defaults give "an ale at the inn". After hearing "a
		// pear at the pub", the article follows too: "a pear".
		assertEquals("Would you like an ale at the inn?", LanguageEngine.Say("bob", "offer", "alice"));
		LanguageEngine.Hear("bob", "a pear at the pub", "alice");
		assertEquals("Would you like a pear at the pub?", LanguageEngine.Say("bob", "offer", "alice"));
		}

	@Test
	public void GenderAndRoleChooseThePhrase() throws Exception
		{
		assertEquals("Evening, officer bob.", LanguageEngine.Say("alice", "greet", "bob"));
		assertEquals("Good day to you, madam alice.", LanguageEngine.Say("bob", "greet", "alice"));
		// carol is a male cook, matching neither role phrase above; the regex admits each of the
		// three greeting synonyms.
		assertTrue(LanguageEngine.Say("alice", "greet", "carol").matches("(hello|hi|greetings), carol\\."));
		}

	@Test
	public void ALactWithoutNameIsRejected() throws Exception
		{
		try
			{
			LanguageEngine.Load(Write("<lacts><lact><phrase>hello</phrase></lact></lacts>"));
			fail();
			}
		catch(LactException e)
			{
			assertTrue(e.getMessage().contains("missing its 'name'"));
			}
		}

	@Test
	public void AVarWithoutNameIsRejected() throws Exception
		{
		try
			{
			LanguageEngine.Load(Write("<lacts><var type=\"local\">calm</var></lacts>"));
			fail();
			}
		catch(LactException e)
			{
			assertTrue(e.getMessage().contains("missing attribute in <var>"));
			}
		}

	@Test
	public void AnEmptyVarOrLactLoads() throws Exception
		{
		// An empty var and an empty lact load without error; the empty lact fails only when Say
		// needs a phrase.
		LanguageEngine.Load(Write("<lacts><var name=\"mood\" type=\"local\"/><lact name=\"quiet\"/><lact name=\"hi\"><phrase>hello</phrase></lact></lacts>"));
		LanguageEngine.AddCharacter("alice", "female", "innkeeper");
		assertEquals("hi", LanguageEngine.Hear("alice", "Hello!", "bob"));
		try
			{
			LanguageEngine.Say("alice", "quiet", "bob");
			fail();
			}
		catch(LactException e)
			{
			assertTrue(e.getMessage().contains("quiet has no phrase"));
			}
		}

	@Test
	public void ATokenNamingAnUnknownVariableIsRejected() throws Exception
		{
		LanguageEngine.Load(Write("<lacts><lact name=\"ask\"><phrase>where is [nowhere]</phrase></lact></lacts>"));
		LanguageEngine.AddCharacter("alice", "female", "innkeeper");
		try
			{
			LanguageEngine.Say("alice", "ask", "bob");
			fail();
			}
		catch(LactException e)
			{
			assertTrue(e.getMessage().contains("[nowhere] refers to an unknown context variable"));
			}
		}

	/**
	 * Writes the XML as UTF-8 to a temp file that is deleted when the JVM exits.
	 */
	private static File Write(String xml) throws Exception
		{
		File f = File.createTempFile("lacts", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f;
		}
	}
