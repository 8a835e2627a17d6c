/*
 * Joins several parsers into one token stream: h1 reads from the current delegate until it returns
 * null, then moves delegate to the next array entry, with nextIndex one past the entry in use.
 * With emitCurrent set, a parser whose W0() is true on arrival contributes W() (or i() for the
 * first parser) before its own h1() is called. concat flattens nested sequences into one array,
 * and close closes the current parser and every later one.
 */
package app.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;
import java.util.List;

public class SequenceJsonParser extends DelegatingJsonParser
{
    public final JsonParser parsers[];
    public final boolean emitCurrent;
    public int nextIndex;
    
    public boolean hasPendingToken;
    
    public SequenceJsonParser(boolean removeBom, JsonParser parsers[]) {
        super(parsers[0]);
        
        emitCurrent = removeBom;
        // When the first parser's W0() is true, the first h1 call returns delegate.i() without
        // calling delegate.h1().
        hasPendingToken = emitCurrent && delegate.W0();
        this.parsers = parsers;
        
        nextIndex = 1;
    }
    
    public static SequenceJsonParser concat(boolean emitCurrent, JsonParser a, JsonParser b) {
        if (!(a instanceof SequenceJsonParser) && !(b instanceof SequenceJsonParser))
            return new SequenceJsonParser(emitCurrent, new JsonParser[] {a, b});
        
        List<JsonParser> combined = new ArrayList<>();
        if (a instanceof SequenceJsonParser)
            ((SequenceJsonParser) a).collectParsers(combined);
        else
            combined.add(a);
        
        if (b instanceof SequenceJsonParser)
            ((SequenceJsonParser) b).collectParsers(combined);
        else
            combined.add(b);
        
        return new SequenceJsonParser(emitCurrent, combined.toArray(new JsonParser[combined.size()]));
    }
    
    @Override
    public void close() {
        // Ends with delegate on the last entry and nextIndex equal to parsers.length.
        do {
            delegate.close();
            if (nextIndex < parsers.length) {
                delegate = parsers[nextIndex++];
            } else {
                break;
            }
        } while (true);
    }
    
    @Override
    public JsonToken h1() {
        if (delegate == null)
            return null;
        
        if (hasPendingToken) {
            hasPendingToken = false;
            return delegate.i();
        }
        
        JsonToken t = delegate.h1();
        if (t == null) {
            do {
                if (nextIndex >= parsers.length)
                    return null;
                
                delegate = parsers[nextIndex++];
                
                if (emitCurrent && delegate.W0())
                    return delegate.W();
            } while ((t = delegate.h1()) == null);
        }
        
        return t;
    }
    
    @Override
    public JsonParser q1() {
        JsonToken prevToken = delegate.i();
        if (prevToken != JsonToken.START_OBJECT && prevToken != JsonToken.START_ARRAY) {
            return this;
        }
        
        // From START_OBJECT, the tokens [ ] } move open to 2, 1, 0 and return; reading through
        // this.h1() lets the skip run on into the next parser.
        int open = 1;

        while (true) {
            JsonToken t = h1();
            if (t == null) {
                return this;
            }
            
            if (t.isStructStart()) {
                ++open;
            } else {
                if (t.isStructEnd() && --open == 0) {
                    return this;
                }
            }
        }
    }
    
    public void collectParsers(List<JsonParser> results) {
        // Starts at nextIndex - 1, the current delegate, so parsers already finished are left out;
        // e.g. length 3 with nextIndex 2 collects entries 1 and 2.
        for (int ix = nextIndex - 1, len = parsers.length; ix < len; ++ix) {
            JsonParser p = parsers[ix];
            if (p instanceof SequenceJsonParser) {
                ((SequenceJsonParser) p).collectParsers(results);
            } else {
                results.add(p);
            }
        }
    }
}
