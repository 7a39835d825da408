package de.dfki.spin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Superclass for all tree objects (leaf nodes, inner nodes, variables, etc.).
 */
public abstract class TreeObject implements Cloneable {

    // used to create a hash value in order that objects of the same class end up in the same interval of
    // integer values.
    static final int c_notClass = 0;
    // here are the normal leaf nodes
    static final int c_lexLeafClass = 1;
    static final int c_phraseNodeClass = 2;
    static final int c_objectNodeClass = 3;
    static final int c_valueLeafClass = 4;
    static final int c_slotNodeClass = 5;
    static final int c_preLexLeafClass = 6;
    static final int c_wordClass = 7;
    static final int c_orClass = 9;
    static final int c_optSeqClass = 10;
    static final int c_refObjectClass = 11;
    static final int c_anyClass = 12;
    static final int c_gestureRefObjectClass = 13;

    int m_position = -1;
    boolean m_optional = false;
    boolean m_topOptional = false;
    boolean m_singleUsedToken = false;
    String m_synInfo = null;
    WlTransition[] m_transitions;
    // used by parserII:
    // parserII needs the startPosition and endPosition of tree objects to compute distances and clusters
    private float m_leftPosition = -1;
    private float m_rightPosition = -1;

    TreeObject() {
    }

    /**
     * Creates an array with one object.
     * 
     * @param treeObject
     *            a tree object
     * @return an array containing the provided object
     */
    static TreeObject[] newArray(TreeObject treeObject) {
        TreeObject[] tmp = new TreeObject[1];
        tmp[0] = treeObject;
        return tmp;
    }

    /**
     * Returns an array with the same content as the provided one.
     * 
     * @param tos
     *            input array
     * @return new array with same content as input
     */
    static TreeObject[] copyArray(TreeObject[] tos) {
        TreeObject[] tmp = new TreeObject[tos.length];
        System.arraycopy(tos, 0, tmp, 0, tos.length);
        return tmp;
    }

    /**
     * Extends an array of TreeObjects by one additional element or two arrays.
     * 
     * @param tos
     *            first array to be concatenated
     * @param to
     *            object to be inserted between arrays (may be null)
     * @param tos2
     *            second array to be concatenated
     * @return the new extended array
     */
    static TreeObject[] extendArray(TreeObject[] tos, TreeObject to, TreeObject[] tos2) {
        TreeObject[] tmp = null;
        if (tos == null) {
            tos = new TreeObject[0];
        }
        if (tos2 == null) {
            tos2 = new TreeObject[0];
        }
        int x = 0;
        if (to != null) {
            x = 1;
        }
        // One extra slot only when a middle object is given; null arrays count as empty.
        tmp = new TreeObject[tos.length + tos2.length + x];
        System.arraycopy(tos, 0, tmp, 0, tos.length);
        if (to != null) {
            tmp[tos.length] = to;
        }

        System.arraycopy(tos2, 0, tmp, tos.length + x, tos2.length);

        return tmp;
    }

    /**
     * Extends an array of TreeObjects by one additional object.
     * 
     * @param tos
     *            input array
     * @param to
     *            additional object
     * @return new array with object appended
     */
    static TreeObject[] extendArray(TreeObject[] tos, TreeObject to) {
        return extendArray(tos, to, null);
    }

    /**
     * Extends an array of TreeObjects by one other array.
     * 
     * @param tos
     *            input array
     * @param tos2
     *            next array
     * @return new array with concatenation of both arrays
     */
    static TreeObject[] extendArray(TreeObject[] tos, TreeObject[] tos2) {
        return extendArray(tos, null, tos2);
    }

    /**
     * Extends an array of TreeObjects by one other array but filters out double objects.
     * 
     * @param tos1
     *            input array
     * @param tos2
     *            next array
     * @return new array with concatenation of both arrays without doubles
     */
    static TreeObject[] extendArrayUnique(TreeObject[] tos1, TreeObject[] tos2) {
        ArrayList<TreeObject> result = new ArrayList<TreeObject>();
        if (tos1 != null) {
            for (int i = 0; i < tos1.length; i++) {
                // contains() uses equals, so objects whose equals treats them as the same are
                // collapsed. The first occurrence keeps its place.
                if (!result.contains(tos1[i]))
                    result.add(tos1[i]);
            }
        }

        if (tos2 != null) {
            for (int i = 0; i < tos2.length; i++) {
                if (!result.contains(tos2[i]))
                    result.add(tos2[i]);
            }
        }

        return result.toArray(new TreeObject[result.size()]);
    }

    /**
     * Tests whether two arrays contain the identical objects in the same order.
     * 
     * @param a1
     *            first tree object array
     * @param a2
     *            second tree object array
     * @return true, if both arrays have same content
     */
    static boolean arraysAreEqual(TreeObject[] a1, TreeObject[] a2) {
        // Element identity, not equals. A null array throws a NullPointerException.
        if (a1.length != a2.length)
            return false;
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i])
                return false;
        }
        return true;
    }

    /**
     * Removes a specific object from an array of tree objects.
     * 
     * @param tos
     *            input array
     * @param to
     *            this object will be removed
     * @return the new array
     */
    static TreeObject[] deleteFromArray(TreeObject[] tos, TreeObject to) {
        // Every occurrence is removed, compared by identity. If nothing matches, the result is an
        // equal-content new array.
        TreeObject[] tmp = new TreeObject[tos.length];
        int writeIndex = 0, readIndex = 0;
        for (readIndex = 0; readIndex < tos.length; readIndex++) {
            if (to != tos[readIndex]) {
                tmp[writeIndex++] = tos[readIndex];
            }
        }

        TreeObject[] result = new TreeObject[writeIndex];
        System.arraycopy(tmp, 0, result, 0, result.length);
        return result;
    }

    /**
     * Sets the distance from root node to its left border in parser II.
     * 
     * @param value
     *            normalized distance
     */
    void setLeftPosition(float value) {
        m_leftPosition = value;
    }

    /**
     * Gets the distance from root node to its left border in parser II.
     * 
     * @return the normalized distance from root to the object's left border
     */
    float leftPosition() {
        return m_leftPosition;
    }

    /**
     * Sets the distance from root node to its right border in parser II.
     * 
     * @param value
     *            normalized distance
     */
    void setRightPosition(float value) {
        m_rightPosition = value;
    }

    /**
     * Gets the distance from root node to its right border in parser II.
     * 
     * @return the normalized distance from root to the object's right border
     */
    float rightPosition() {
        return m_rightPosition;
    }

    /**
     * Computes the right position of a feature object when it is applied to a specific configuration of a memory.
     * 
     * @param mem
     *            memory content
     * @return normalized position
     */
    float computeRightPosition(TemplateMatcherMem mem) {
        return rightPosition();
    }

    /**
     * Creates a new instance which is a copy of the current one but the immediate children of this object are the same
     * as with the original object. This means that only the object itself is new.
     * 
     * @return new (smaller) tree
     */
    public TreeObject shallowCopy() {
        TreeObject result = null;
        try {
            // If clone() fails, the stack trace is printed and result stays null. The transitions
            // copy below then throws a NullPointerException when transitions are present.
            result = (TreeObject) clone();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        // copy the transitions
        if (m_transitions != null) {
            // clone() copies only the array reference. A new array is made so that adding or
            // removing transitions on the copy leaves the original untouched. The transitions
            // themselves stay shared.
            result.m_transitions = new WlTransition[m_transitions.length];
            System.arraycopy(m_transitions, 0, result.m_transitions, 0, m_transitions.length);
        }
        return result;
    }

    /**
     * Creates a new instance which is a deep copy of the current one.
     * 
     * @return equivalent new (larger) tree
     */
    public TreeObject deepCopy() {
        // use default, because most of tree objects have no further substructure
        return shallowCopy();
    }

    /**
     * Creates a new instance which is a deep copy of this one and reports the copies of given objects.
     * 
     * @param oldReferences
     *            objects within this tree whose copies are to be reported
     * @param newReferences
     *            receives the copies of oldReferences: the list must have the same length as oldReferences.
     * @return equivalent new (larger) tree
     */
    TreeObject deepCopy(TreeObject[] oldReferences, TreeObject[] newReferences) {
        // convert the lists of old and new objects to an array containing
        // pairs of old and new objects
        if (oldReferences.length != newReferences.length)
            throw new SpinException("TreeObject#deepCopy lists must have same length");
        // Even slots hold the objects to look for; odd slots start as null and receive the copies.
        // For 2 references the layout is [old0, null, old1, null], so a reference never met during
        // copying leaves null in newReferences.
        TreeObject[] tmp = new TreeObject[oldReferences.length * 2];
        for (int i = 0; i < oldReferences.length; i++) {
            tmp[i * 2] = oldReferences[i];
        }

        // call the lower deepCopy method
        TreeObject result = deepCopy(new TemplateMatcherMem(), tmp);
        for (int i = 0; i < newReferences.length; i++) {
            // Reads the odd slots back: newReferences[i] is the copy of oldReferences[i] that was
            // written at index 2*i+1.
            newReferences[i] = tmp[i * 2 + 1];
        }

        return result;
    }

    /**
     * Creates a new instance which is a deep copy of this one. When an old object of the given list is copied, its
     * copy is inserted in the list right behind it.
     * 
     * @param mem
     *            this mem is used to map new copied objects from old ones.
     * @param innerObjects
     *            the elements are of the structure [old0, new0, old1, new1] etc. Whenever a copy of oldi is created,
     *            it is stored at the position of newi.
     * @return equivalent new (larger) tree
     */
    TreeObject deepCopy(TemplateMatcherMem mem, TreeObject[] innerObjects) {
        TreeObject result = shallowCopy();

        // Steps by 2 over the [old, new] pairs. Several even slots may name this object, and every
        // one of them receives the same copy.
        for (int ii = 0; ii < innerObjects.length; ii += 2) {
            if (innerObjects[ii] == this) {
                innerObjects[ii + 1] = result;
            }
        }

        // The copy is registered in mem so that later copies of objects referring to this one can
        // be redirected to it.
        mem.updateObject(this, result);

        return result;
    }

    /**
     * True if this object can be repeated with the <$>...</$> notation.
     * 
     * @return the decision whether this object is repeatable
     */
    boolean repeatable() {
        return false;
    }

    /**
     * Can set the required parameter of an object.
     * 
     * @param required
     *            required flag (as opposed to optional)
     */
    void setRequired(boolean required) {
    }

    /**
     * Returns the input stream that is used during analysis. By default there is none.
     * 
     * @return this object's stream
     */
    Stream getStream() {
        return null;
    }

    /**
     * Sets the input stream; not available for this object.
     * 
     * @param value
     *            new stream
     */
    void setStream(Stream value) {
        throw new SpinException("TreeObject#setStream not available (" + this + ")");
    }

    /**
     * True when this object is a mandatory element.
     * 
     * @return is this a required object?
     */
    boolean isRequired() {
        return true;
    }

    /**
     * Sets the wordlattice's transition as the only transition associated with this object.
     * 
     * @param transition
     *            new transition
     */
    void setTransition(WlTransition transition) {
        m_transitions = new WlTransition[1];
        m_transitions[0] = transition;
    }

    /**
     * Adds a single transition to this object.
     * 
     * @param wt
     *            word lattice transition, which is added to the current set of transitions
     */
    void addTransition(WlTransition wt) {
        ArrayList<WlTransition> v = new ArrayList<WlTransition>(1);
        v.add(wt);
        addTransitions(v);
    }

    /**
     * Add the elements of an array of transitions to this object.
     * 
     * @param transitions
     *            list of word lattice transitions, which are added to the current set of transitions
     */
    void addTransitions(WlTransition[] transitions) {
        if (transitions != null) {
            ArrayList<WlTransition> tmp = new ArrayList<WlTransition>();
            for (int i = 0; i < transitions.length; i++)
                tmp.add(transitions[i]);
            addTransitions(tmp);
        }
    }

    /**
     * Add the elements of an array of transitions to this object.
     * 
     * @param transitions
     *            list of word lattice transitions, which are added to the current set of transitions
     */
    void addTransitions(ArrayList<WlTransition> transitions) {
        if (transitions != null) {
            // Duplicates in the incoming list are reduced first, so each new transition is
            // appended at most once.
            transitions = Helpers.uniqueArrayList(transitions);
            WlTransition trans;
            int i1, i2;
            int deleted = 0;

            boolean[] doubled = new boolean[transitions.size()];

            int len = 0;
            if (m_transitions != null) {
                for (i1 = 0; i1 < transitions.size(); i1++) {
                    // search for double elements by identity
                    trans = transitions.get(i1);
                    // Identity comparison, not equals: only the very same transition instance
                    // already held here counts as a double.
                    for (i2 = 0; i2 < m_transitions.length; i2++) {
                        if (trans == m_transitions[i2]) {
                            doubled[i1] = true;
                            deleted++;
                        }
                    }
                }
                len = m_transitions.length;
            }

            // Size is old count plus genuinely new transitions. Example: with 3 held, 4 given and
            // 1 already present, the array length is 3 + 4 - 1 = 6.
            WlTransition[] tmp = new WlTransition[len + transitions.size() - deleted];
            if (len > 0)
                System.arraycopy(m_transitions, 0, tmp, 0, m_transitions.length);

            // New transitions are appended after the existing ones, so the existing order is kept.
            int index = len;
            for (i1 = 0; i1 < transitions.size(); i1++) {
                if (!doubled[i1]) {
                    tmp[index] = transitions.get(i1);
                    index++;
                }
            }
            m_transitions = tmp;
        }
    }

    /**
     * Remove the elements of an array of transitions from the current set of wordlattice transitions.
     * 
     * @param transitions
     *            list of word lattice transitions, which are subtracted from the current set of transitions
     */
    void removeTransitions(WlTransition[] transitions) {
        if (m_transitions == null) {
            // Subclasses may collect transitions from child nodes; a null local array is filled
            // from that collection before subtracting. The result is then stored on this object.
            m_transitions = getWlTransitions(true);
        }

        if (transitions != null && transitions.length > 0) {
            // Removing from an object that has no transitions at all is reported as an error, but
            // only when something is actually to be removed.
            if (m_transitions == null) {
                String errMsg = "TreeObject#removeTransitions: " + this + "transitions: ";
                for (int i = 0; i < transitions.length; i++)
                    errMsg += transitions[i].getContent();
                throw new SpinException(errMsg);
            }

            ArrayList result = new ArrayList();
            int i1, i2;
            boolean found;
            for (i1 = 0; i1 < m_transitions.length; i1++) {
                found = false;
                for (i2 = 0; i2 < transitions.length; i2++) {
                    // Identity comparison: equal-looking transitions held as other instances are
                    // kept.
                    if (m_transitions[i1] == transitions[i2]) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    result.add(m_transitions[i1]);
                }
            }

            m_transitions = (WlTransition[]) result.toArray(new WlTransition[result.size()]);
        }
    }

    /**
     * Returns the wordlattice's transitions that are associated with this object.
     * 
     * @param includeChildNodes
     *            looks for all WlTransitions in subtrees if this parameter is <tt>true</tt>
     * @return all transitions that are considered to be the origin of this subtree
     */
    public WlTransition[] getWlTransitions(boolean includeChildNodes) {
        return m_transitions;
    }

    /**
     * Returns a timestamp that shows when the user's data for this object started.
     * 
     * @see #getWlTransitions
     * 
     * @return the start time or null if this data is not available
     */
    public Date getAnalysisStart() {
        long start = -1;

        // The same lazy fill as in removeTransitions: the collected transitions are cached on this
        // object.
        if (m_transitions == null) {
            m_transitions = getWlTransitions(true);
        }

        if (m_transitions == null || m_transitions.length == 0)
            return null;

        for (int i = 0; i < m_transitions.length; i++) {
            // The earliest m_frameFrom of all transitions is taken. The -1 sentinel means none has
            // been seen yet.
            if (start == -1 || m_transitions[i].m_frameFrom < start) {
                start = m_transitions[i].m_frameFrom;
            }
        }

        Date latticeRecorded = null;
        if (m_transitions[0].m_lattice != null)
            latticeRecorded = ((WordLattice) m_transitions[0].m_lattice).m_latticeRecorded;
        // The frame value is added as milliseconds to the recording time of the first transition's
        // lattice. Example: recorded at t ms with a minimum frame of 250 gives t + 250. Without a
        // recording time the result is null.
        return (latticeRecorded == null ? null : new Date(latticeRecorded.getTime() + start));
    }

    /**
     * Returns a timestamp that shows when the user's data for this object ended.
     * 
     * @see #getWlTransitions
     * 
     * @return the end time or null if this data is not available
     */
    public Date getAnalysisEnd() {
        long end = -1;

        if (m_transitions == null) {
            m_transitions = getWlTransitions(true);
        }

        if (m_transitions == null || m_transitions.length == 0)
            return null;

        for (int i = 0; i < m_transitions.length; i++) {
            if (m_transitions[i] == null)
                Debug.println("TRANSITION IS NULL: " + this);

            // The latest m_frameTo is taken. A null entry is only logged above; here it throws,
            // but only when it is reached while end is still -1 or through the comparison.
            if (end == -1 || m_transitions[i].m_frameTo > end) {
                if (m_transitions[i] == null) {
                    String msg = "TreeObject#getAnalysisEnd empty transition: " + this;
                    for (int i2 = 0; i2 < m_transitions.length; i2++)
                        msg += ((m_transitions[i2] != null ? m_transitions[i2].getContent().toString() : "null") + " ");
                    throw new SpinException(msg);
                }
                end = m_transitions[i].m_frameTo;
            }
        }

        Date latticeRecorded = null;
        if (m_transitions[0].m_lattice != null)
            latticeRecorded = ((WordLattice) m_transitions[0].m_lattice).m_latticeRecorded;
        return (latticeRecorded == null ? null : new Date(latticeRecorded.getTime() + end));
    }

    /**
     * Returns a map from each wordlattice transition of this object to the objects associated with it.
     * 
     * @param includeChildNodes
     *            looks for all WlTransitions in subtrees if this parameter is <tt>true</tt>
     * @return map from transitions to tree objects
     */
    HashMap<WlTransition, ArrayList<TreeObject>> getWlTransitionsMap(boolean includeChildNodes) {
        HashMap<WlTransition, ArrayList<TreeObject>> map = new HashMap<WlTransition, ArrayList<TreeObject>>();
        getWlTransitionsMap(map, includeChildNodes);
        return map;
    }

    /**
     * Adds this object to the lists of all its wordlattice transitions in the given map.
     * 
     * @param map
     *            map from transitions to tree objects
     * @param includeChildNodes
     *            looks for all WlTransitions in subtrees if this parameter is <tt>true</tt>
     */
    void getWlTransitionsMap(HashMap<WlTransition, ArrayList<TreeObject>> map, boolean includeChildNodes) {
        WlTransition[] trans = getWlTransitions(includeChildNodes);
        if (trans != null) {
            for (WlTransition tran : trans) {
                // Each transition maps to a list of every object carrying it, so one transition
                // can point to several objects.
                ArrayList<TreeObject> list = map.get(tran);
                if (list == null) {
                    list = new ArrayList<TreeObject>();
                    map.put(tran, list);
                }
                list.add(this);
            }
        }
    }

    /**
     * Returns the non-terminal node that is the mother of this node.
     * 
     * @param tree
     *            tree to be searched
     * @return mother or null if this node was not found
     */
    public TreeNode getMother(TreeNode tree) {
        // Depth-first search by identity, starting at tree's direct children. tree itself is never
        // returned for its own root, and null is returned when this node is not found.
        for (int i = 0; i < tree.m_childNodes.length; i++) {
            if (tree.m_childNodes[i] == this)
                return tree;
            if (tree.m_childNodes[i] instanceof TreeNode) {
                TreeNode mother = getMother((TreeNode) tree.m_childNodes[i]);
                if (mother != null)
                    return mother;
            }
        }

        return null;
    }

    /**
     * equals: shallow comparison. Must be implemented by subclasses. Two objects are equal without equality of their
     * subobjects.
     */
    abstract boolean equalsShallow(TreeObject o);

    /**
     * equals: deep comparison. Two objects are equal only if all subobjects are equal. Must be implemented by subclasses
     */
    abstract boolean equalsDeep(TreeObject o);

    /**
     * Shallow matching: true if both objects are shallowly equal or the input matches this object in reverse
     * direction.
     * 
     * @return true if the node could be matched.
     */
    boolean matchObjectShallow(TreeObject input, TemplateMatcherMem mem) {
        if (equalsShallow(input))
            return true;
        else
            return input.matchObjectShallowReverse(this, mem);
    }

    /**
     * Shallow matching which refuses locked objects and stores the matched object.
     * 
     * @return true if the node could be matched.
     */
    boolean matchObjectShallow(TreeObject input, TreeObject[] lockedObjects, TreeObject[] matchedObject,
            TemplateMatcherMem mem) {
        // Alternative nodes decide the match themselves in reverse direction, including the
        // handling of locked objects and the matched object.
        if (input instanceof AltNode) {
            return ((AltNode) input).matchObjectShallowReverse(this, lockedObjects, matchedObject, mem);
        } else if (matchObjectShallow(input, mem)) {
            // A match against an input that is already locked, compared by identity, is refused,
            // so one input object is not consumed twice.
            for (int i = 0; i < lockedObjects.length; i++) {
                if (lockedObjects[i] == input)
                    return false;
            }

            // Single-element array used as an out parameter for the matched input.
            matchedObject[0] = input;
            return true;
        } else
            return false;
    }

    /**
     * Matches this object against an input object.
     * 
     * @return true if the node could be matched.
     */
    abstract boolean matchObject(TreeObject input, TemplateMatcherMem mem, MatchInfo mi);

    /**
     * Calls matchObject(TreeObject, TemplateMatcherMem, MatchInfo) for top-level objects.
     */
    public boolean matchObject(TreeObject object) {
        // use new instances as default
        return matchObject(object, new TemplateMatcherMem(), new MatchInfo());
    }

    /**
     * Called when an object is matched shallowly against this object in reverse direction. Subclasses may override
     * this method; by default it returns false.
     */
    boolean matchObjectShallowReverse(TreeObject input, TemplateMatcherMem mem) {
        return false;
    }

    /**
     * Called when an object is matched against this object in reverse direction. Subclasses may override this
     * method; by default it returns false.
     */
    boolean matchObjectReverse(TreeObject input, TemplateMatcherMem mem, MatchInfo mi) {
        return false;
    }

    /**
     * Tries to find the current object in the hierarchy of the input tree.
     * 
     * @param input
     *            root node of tree to match with
     * @param mem
     *            instantiated variables
     * @return the matched object or null
     */
    TreeObject matchObjectDeep(TreeObject input, TemplateMatcherMem mem, MatchInfo mi) {
        // The same mem and mi are passed into every recursive attempt, so bindings made by failed
        // tries in one subtree stay visible to later siblings.
        if (matchObject(input, mem, mi)) {
            return input;
        } else {
            if (input instanceof TreeNode) {
                // Children are tried in order and the first match wins; a non-TreeNode input that
                // does not match gives null.
                for (TreeObject to : ((TreeNode) input).getChildNodes()) {
                    TreeObject result = matchObjectDeep(to, mem, mi);
                    if (result != null)
                        return result;
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Returns the order class of this object within a comparison.
     */
    abstract int sortClass();

    /**
     * This method returns a value which is used to sort objects within the sortClass().
     */
    abstract int sortValue();

    /**
     * Compares the current object with a second object.
     * 
     * @param o
     *            object to be compared
     * @return sorting order
     */
    int compare(TreeObject o) {
        // compare required/optional: an optional element becomes
        // larger than a non-optional one.
        if (!m_optional && o.m_optional)
            return -1;
        else if (m_optional && !o.m_optional)
            return 1;

        // compare sort class
        int class1 = sortClass();
        // Order of keys: required before optional, then sort class ascending, then sort value
        // ascending. The result is 0 only if all three are equal.
        int class2 = o.sortClass();
        if (class1 < class2)
            return -1;
        else if (class1 > class2)
            return 1;

        // compare within sort class
        int  value1 = sortValue();
        // Values are compared with < and > rather than subtracted, so widely spread hash-based
        // values cannot overflow the result.
        int  value2 = o.sortValue();
        if (value1 > value2)
            return 1;
        else if (value1 < value2)
            return -1;
        else
            return 0;
    }

    /**
     * Applies this object: the given transitions are added and a copy of this object is returned.
     * 
     * @param mother
     *            the mother of this object
     * @param mem
     *            mem with applied rules
     * @param transitions
     *            the word lattice transitions which are responsible for this object
     * @param fromInput
     *            true if current object is taken from input part of rule
     * @return an array with the resulting objects, or null on failure
     */
    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem, ArrayList<WlTransition> transitions,
            boolean fromInput) {
        try {
            // The transitions are added to this object itself before it is cloned, so the original
            // is changed as well as the returned copy. The copy shares the transitions array with
            // the original.
            this.addTransitions(transitions);
            return newArray((TreeObject) this.clone());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the hash code of this object.
     * 
     * @return hash code for this object
     */
    abstract int computeHashCode();

    /**
     * Writes the prefix for optional objects to the string buffer.
     * 
     * @param sb
     *            string buffer which is appended by the prefix
     */
    void printPrefix(StringBuffer sb) {
        if (m_optional)
            sb.append("%");
    }

    /**
     * Returns whether this node conforms to the given type.
     * 
     * @param type
     *            type a phrase should conform to
     * @return false by default
     */
    public boolean isObjectNodeOfType(SpinType type) {
        return false;
    }

    /**
     * Returns whether this node conforms to the given type.
     * 
     * @param typeName
     *            name of the type a phrase should conform to
     * @return false by default
     */
    public boolean isObjectNodeOfType(String typeName) {
        return false;
    }

    /**
     * Appends a string representation of this object to the string buffer.
     * 
     * @param sb
     *            string buffer which is appended by a string description of this object
     */
    void print(StringBuffer sb) {
        sb.append("?TreeObject?");
    }

    /**
     * Returns a string representation of this object.
     * 
     * @return string description of object
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        print(sb);
        return sb.toString();
    }

    /**
     * Marks the lexical item of a lexical leaf node as being used.
     * 
     * @param lexDB
     *            lexical DB which contains the lexicon to be marked
     */
    void markLexAsRelevant(LexDB lexDB) {
    }

    void markSpinTypesAsUsed() {
    }

    /**
     * Returns this object or its dereferenced content if this object is a variable object.
     * 
     * @return object
     */
    TreeObject skipVar() {
        return this;
    }

    /**
     * Determines the first and last WlTransition of this object. The transitions are added to the map that then maps
     * each WlTransition to a list of TreeObjects.
     */
    void collectWlTransitions(Map map, WlTransition[] firstWl, WlTransition[] lastWl) {
        if (m_transitions != null) {
            for (int i = 0; i < m_transitions.length; i++) {
                // firstWl and lastWl are single-element in/out holders: the transition with the
                // smallest m_start and the one with the largest m_end win across calls. Either
                // holder may be null to skip it.
                if (firstWl != null && (firstWl[0] == null || firstWl[0].m_start > m_transitions[i].m_start)) {
                    firstWl[0] = m_transitions[i];
                }
                if (lastWl != null && (lastWl[0] == null || lastWl[0].m_end < m_transitions[i].m_end)) {
                    lastWl[0] = m_transitions[i];
                }
                ArrayList v = (ArrayList) map.get(m_transitions[i]);
                if (v == null)
                    v = new ArrayList();
                v.add(this);
                // The list is stored back even when it already existed, so a fresh list is always
                // registered on first sight.
                map.put(m_transitions[i], v);
            }
        }
    }

    /**
     * Returns an array of variants in which synonym occurrences are substituted. By default this is a single variant
     * holding a deep copy of this object.
     */
    TreeObject[][] synExpand() {
        TreeObject[][] result = new TreeObject[1][1];
        // One variant holding one element: result[0] is a sequence of length 1.
        result[0][0] = deepCopy();
        return result;
    }

    /**
     * Returns true, if this node subsumes a second one. The decision is delegated to reverseSubsume of the other
     * object.
     * 
     * @param to2
     *            object to be compared
     * @return true, if current node subsumes the second one
     */
    boolean subsume(TreeObject to2) {
        // Double dispatch: the other object decides. The base reverseSubsume returns false, so the
        // result is false unless to2 overrides it.
        return to2.reverseSubsume(this);
    }

    /**
     * Returns true, if the given node subsumes this one.
     * 
     * @param to2
     *            object to be compared
     * @return false by default
     */
    boolean reverseSubsume(TreeObject to2) {
        return false;
    }

    /**
     * Gets the syntactic information of this object.
     * 
     * @return syntactic information
     */
    String getSynInfo() {
        return m_synInfo;
    }

    /**
     * Sets the information about the incoming slot of each variable in the node.
     * 
     * @param source
     *            parent object
     */
    void setSynInfoForVariables(TopNode source) {
    }

    ObjectNode[] expandToObjectNodes(ArrayList focusAttr) {
        throw new SpinException("not available");
    }

    /**
     * Determines whether this object is optional dependent on its child nodes.
     */
    void setOptionalDependendOnChildNodes() {
    }

    /**
     * Adds the conditions to the variables, which are related through the input.
     */
    void setCondTypeInVars(TopNode source, ConstraintNode[] constraints, SpinTypeSystem sts) throws CheckException {
    }

    void setFunctionTypes() {
    }

    /**
     * Checks whether that TreeObject has proper content and structure.
     * 
     * @param slot
     *            slot that constrains a phrase
     * @param sort
     *            sort flag
     * @exception CheckException
     *                if anything is odd.
     */
    abstract void checkIfValidObjectOrValue(SpinSlot slot, boolean sort);

    /**
     * Checks whether that TreeObject has proper content and structure.
     * 
     * @param type
     *            type that constrains a phrase
     * @param sort
     *            sort flag
     * @exception CheckException
     *                if anything is odd.
     */
    abstract void checkIfValidSlot(SpinType type, boolean sort);

    /**
     * Marks this object as relevant for the segmentation.
     */
    void setRelevantForSegmentation() {
    }

    /**
     * Returns whether the object is relevant for the segmentation.
     * 
     * @return whether the object is relevant for the segmentation
     */
    boolean isRelevantForSegmentation() {
        return false;
    }

    /**
     * Returns whether the treeObject allows backtracking to find an other (more fitting) match.
     * 
     * @return true by default
     */
    boolean allowsBacktracking() {
        return true;
    }

    /**
     * Converts a map to an array of treeObject pairs.
     * 
     * @param map
     *            map used in deepCopy method
     * @return equivalent of map in the array solution as used in deepCopy method.
     */
    static TreeObject[] mapToArray(Map map) {
        Map.Entry e;
        Collection col = map.entrySet();
        // Each entry becomes a key/value pair at indices 2i and 2i+1, the layout deepCopy expects.
        // The order follows the map's iteration order.
        TreeObject[] result = new TreeObject[col.size() * 2];
        Iterator iter = col.iterator();
        int index = 0;
        while (iter.hasNext()) {
            e = (Map.Entry) iter.next();
            result[index++] = (TreeObject) e.getKey();
            result[index++] = (TreeObject) e.getValue();
        }

        return result;
    }

    /**
     * Converts an array containing treeObject pairs to a map.
     * 
     * @param array
     *            array representing a map
     * @return equivalent map representing the same mappings as the array
     */
    static Map arrayToMap(TreeObject[] array) {
        Map map = new HashMap();
        // Integer division drops a trailing unpaired element. A later duplicate key overwrites the
        // earlier one.
        int size = array.length / 2;

        for (int i = 0; i < size; i++) {
            map.put(array[i * 2], array[i * 2 + 1]);
        }

        return map;
    }

    /**
     * Tests, if two objects could have originated from the same object.
     * 
     * @param gO
     *            object to compare with
     * @return false by default
     */
    boolean compatibleWith(TreeObject gO) {
        return false;
    }

    /**
     * Returns whether this object has content.
     * 
     * @return false by default
     */
    boolean hasContent() {
        return false;
    }

    /**
     * Declares this object and its subobjects as top optional.
     * 
     * @param value
     *            new flag
     */
    void setTopOptional(boolean value) {
    }

    /**
     * Extracts all combinations which are possible due to contained AltNodes.
     * 
     * @return null by default
     */
    TreeObject[] expandAltNodes(int[] items, int maxItems) {
        return null;
    }

    TreeObject removeAltSeqNodes() {
        return this;
    }

    /**
     * Extracts all var nodes out of this object and stores them in the arraylist provided.
     * 
     * @param v
     *            list with instances of class VarNode
     */
    void extractVarNodes(ArrayList v) {
    }

    /**
     * Extracts all var nodes out of a tree and returns them as array.
     * 
     * @return array with varNodes
     */
    VarNode[] extractVarNodes() {
        ArrayList v = new ArrayList();
        extractVarNodes(v);
        return (VarNode[]) v.toArray(new VarNode[v.size()]);
    }

    /**
     * This object and all its children are returned as array.
     * 
     * @return array with elements in the structure
     */
    TreeObject[] extractAllElements() {
        ArrayList result = new ArrayList();
        extractAllElements(result);
        return (TreeObject[]) result.toArray(new TreeObject[result.size()]);
    }

    /**
     * This object and all its children are stored in an arraylist
     * 
     * @param v
     *            list where results are stored
     */
    void extractAllElements(ArrayList v) {
        v.add(this);
    }

    /**
     * Given an array describing a path in the tree and a destination, this method detects correction possibilities.
     * 
     * @param tos
     *            path from root to this node
     * @param destPath
     *            path that serves as destination for the corrections
     * @param corrections
     *            array list, in which the corrections are collected
     */
    void detectCorrections(TreeObject[] tos, TreeObject[] destPath, ArrayList<Correction> corrections) {
    }

    /**
     * Tests, if this object may be the source of a correction for a possible correction partner.
     * 
     * @param to
     *            compared object
     * @return false by default
     */
    boolean correctionCompatible(TreeObject to) {
        return false;
    }

    /**
     * Measures how much the given objects support this tree after a correction detection.
     * 
     * @param tos
     *            objects to be considered
     * @return 0.0 by default
     */
    double considerCorrections(TreeObject[] tos) {
        return 0.0;
    }

    /**
     * Returns false, if within a sequence a left position is given and the left border of this item differs from it.
     */
    boolean checkPosition(MatchInfo mi) {
        // A left position of -1 means no constraint. Outside a sequence every position is
        // accepted. Positions are floats and are compared exactly.
        if (mi.m_withinSeq && mi.m_leftPosition != -1) {
            if (mi.m_leftPosition == leftPosition())
                return true;
            else
                return false;
        } else
            return true;
    }

    /**
     * Returns an indented string representation of this object.
     * 
     * @return indented string representation
     */
    public String printIndented() {
        StringBuffer sb = new StringBuffer();
        printIndented(sb, 0, new HashSet<ObjectNode>());
        return sb.toString();
    }

    /**
     * Appends an indented string representation of this object to the string buffer.
     * 
     * @param sb
     *            string buffer to append to
     * @param level
     *            current indentation level
     * @param processed
     *            object nodes already printed
     */
    void printIndented(StringBuffer sb, int level, HashSet<ObjectNode> processed) {
    }
}
