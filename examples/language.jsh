// The Language example (README): jshell --class-path target/classes examples/language.jsh
import Language.*;
LanguageEngine.Load(new File("examples/lacts.xml"));
LanguageEngine.AddCharacter("alice", "female", "innkeeper");
LanguageEngine.AddCharacter("bob", "male", "guard");
System.out.println("alice says to bob: " + LanguageEngine.Say("alice", "greet", "bob"));
System.out.println("bob says to alice: " + LanguageEngine.Say("bob", "greet", "alice"));
System.out.println("bob hears \"Where is the tavern?\": " + LanguageEngine.Hear("bob", "Where is the tavern?", "alice"));
System.out.println("alice hears \"Would you like an apple, Robert?\": " + LanguageEngine.Hear("alice", "Would you like an apple, Robert?", "bob"));
System.out.println("bob says to alice: " + LanguageEngine.Say("bob", "offer", "alice"));
/exit
