/*
 * Looks up translated UI strings by key from one XML file of language blocks, each holding string
 * entries with key and value attributes. A single lazily created instance loads the block for the
 * default locale on construction, falling back to en_US. loadLanguage can switch blocks later by
 * parsing the file again. getString then serves lookups from the current map and returns the key
 * itself for anything untranslated.
 */
package com.beldavia.freegemas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;
import java.util.Locale;

public class LanguagesManager { 
    private final static String LANGUAGES_FILE = "translations/strings.xml";
    private final static String DEFAULT_LANGUAGE = "en_US";
    
    private static LanguagesManager _instance = null;
    private HashMap<String, String> _language = null;
    private String _languageName = null;
    
    public static LanguagesManager getInstance() {
        if (_instance == null)
            _instance = new LanguagesManager();
            
        return _instance;
    }
       
    private LanguagesManager() {
        _language = new HashMap<String, String>();
        
        // Locale.toString yields forms like it_IT, which must equal a block's name attribute
        // exactly for this first attempt to succeed.
        _languageName = Locale.getDefault().toString();
        
        if (!loadLanguage(_languageName)) {
            // If en_US is also absent, the name is still set to en_US and the map stays empty, so
            // getString returns every key unchanged.
            loadLanguage(DEFAULT_LANGUAGE);
            _languageName = DEFAULT_LANGUAGE;
        }
    }
    
    public String getLanguage(){
    	return _languageName;
    }
    
    public String getString(String key) {
        if (_language != null) {
        	String translated = _language.get(key);
            if (translated != null)
                return translated.replace("\\n", "\n");
        }
        
        // A missing key falls back to the key text itself, so callers never get null from a
        // non-null key.
        return key;
    }
    
    public boolean loadLanguage(String language) {
        try {
            FileHandle languagesHandle = Gdx.files.internal(LANGUAGES_FILE);
            XmlReader reader = new XmlReader();
            // The whole file is read and parsed on every call; nothing is cached between calls.
            XmlReader.Element languagesXml = reader.parse(languagesHandle.read());
            Array<XmlReader.Element> languageXmlList = languagesXml.getChildrenByName("language");
            
            for (int i = 0, n = languageXmlList.size; i < n; ++i) {
                XmlReader.Element languageXml = languageXmlList.get(i);
                
                if (languageXml.getAttribute("name").equals(language)) {
                    // The map is cleared only once a matching block is found, so asking for an
                    // unknown language keeps the previous strings and name.
                    _language.clear();
                    
                    Array<XmlReader.Element> stringsXml = languageXml.getChildrenByName("string");
                    
                    for (int j = 0, m = stringsXml.size; j < m; ++j) {
                        String key   = stringsXml.get(j).getAttribute("key");
                        String value = stringsXml.get(j).getAttribute("value");
                        value = value.replace("<br />", "\n");
                        _language.put(key, value);
                    }
                    
                    _languageName = language;
                    return true;
                }
            }
            
            return false;
        }
        catch (Exception e){
            System.out.println("Error loading languages file " + LANGUAGES_FILE);
        }
        
        return false;
    }
}
