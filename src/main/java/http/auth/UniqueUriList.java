package http.auth;

import java.net.URI;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of URIs that allows duplicates but answers contains() from a set. Rule: uriSet always
 * holds exactly the distinct URIs in uriList.
 */
public class UniqueUriList extends AbstractList<Object> {
    public final Set<URI> uriSet;
    public final List<URI> uriList;

    public UniqueUriList() {
        this.uriSet = new HashSet<>();
        this.uriList = new ArrayList<>();
    }

    @Override
    public void add(int index, Object element) {
        // Any non-URI element fails here with ClassCastException before either collection changes.
        URI uri = (URI) element;
        this.uriList.add(index, uri);
        this.uriSet.add(uri);
    }

    @Override
    public boolean contains(Object element) {
        return this.uriSet.contains(element);
    }

    @Override
    public Object get(int index) {
        return this.uriList.get(index);
    }

    @Override
    public Object remove(int index) {
        URI removed = this.uriList.remove(index);
        this.uriSet.remove(removed);
        // the list may still hold an equal URI; put it back into the set
        if (this.uriList.size() != this.uriSet.size()) {
            this.uriSet.addAll(this.uriList);
        }

        return removed;
    }

    @Override
    public Object set(int index, Object element) {
        URI uri = (URI) element;
        URI replaced = this.uriList.set(index, uri);
        this.uriSet.remove(replaced);
        this.uriSet.add(uri);
        // the list may still hold an URI equal to the replaced one; put it back into the set
        if (this.uriList.size() != this.uriSet.size()) {
            this.uriSet.addAll(this.uriList);
        }

        return replaced;
    }

    @Override
    public int size() {
        return this.uriList.size();
    }
}
