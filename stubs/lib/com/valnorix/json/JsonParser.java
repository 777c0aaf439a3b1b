// Stand-in for the app maker's JSON library (not served by any registry): only constructed by its caller.
package com.valnorix.json;

public class JsonParser {
}
