/*
 * Abstract base for tree objects that own an ordered array of child objects. It supplies the
 * child-array editing, copying, searching and recursive traversal that all such nodes share. Most
 * operations walk m_childNodes depth first and delegate to each child's own version of the same
 * method, and instanceof checks decide which subclasses are descended into. matchObject pairs
 * template children with input children inside a transaction on a TemplateMatcherMem and records
 * branch choices there so other pairings can be retried, while findMatchRoot and findObjects
 * locate where a template can attach in an input tree. apply then rebuilds a subtree from the
 * objects the matcher bound.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Internal tree representation - abstract subclass of any kind of <code>TreeObject</code> that has subordinate tree objects over it
 */
public abstract class TreeNode
    extends TreeObject
{
    /**
     * Ordered children of this node. Insertions and deletions store a newly built array instead of
     * resizing this one. appendChildNodes and print tolerate null here, but the other methods read
     * its length directly, so it must be set before they are called.
     */
    TreeObject[] m_childNodes;

    /**
     * Package-private, so only classes in this package can subclass TreeNode or call this
     * constructor.
     */
    TreeNode()     // dummy package visible constructor (not to be used outside)
    {
    };

    /**
     * Lazily resolved "dolce.entity" type shared by all nodes. findMatchRoot sets it from the type
     * system of the first ObjectNode it visits, and it is then kept for every later search.
     */
    static SpinType s_entityType = null;

    public TreeObject shallowCopy()
    {
        // super.shallowCopy yields a TreeNode of the same runtime class. Only the child array is
        // renewed here, so the copy can add, drop or swap children without touching this node,
        // while the child objects themselves stay shared.
        TreeNode result = (TreeNode) super.shallowCopy();
        result.m_childNodes = new TreeObject[m_childNodes.length];
        System.arraycopy(m_childNodes, 0, result.m_childNodes, 0, m_childNodes.length);
        return result;
    }

    public TreeObject deepCopy()
    {
        TreeNode result = null;
        try
        {
            // clone gives the copy every field of this node. The loop then replaces the inherited
            // shared array with one holding deep copies, so no child object is shared with the
            // original.
            result = (TreeNode) clone();
            result.m_childNodes = new TreeObject[m_childNodes.length];
            for (int i = 0; i < result.m_childNodes.length; i++)
            {
                result.m_childNodes[i] = m_childNodes[i].deepCopy();
            }
            return result;
        }
        catch (Exception e)
        {
            // On failure the error is logged and result is returned, which is null if clone threw
            // and a partly filled copy if a child's deepCopy threw.
            Debug.println("error caused by: " + this);
            e.printStackTrace(Debug.getPrintStream());
            return result;
        }
    }

    // for internal use only; the children of mem.m_insertNode are shared, not copied
    TreeObject deepCopy(TemplateMatcherMem mem, TreeObject[] borderObjects)
    {
        // The copy's fields come from the superclass version, which receives the same mem and
        // borderObjects. Every node below this one is copied again through this method unless it
        // is mem.m_insertNode.
        TreeNode result = (TreeNode) super.deepCopy(mem, borderObjects);
        result.m_childNodes = new TreeObject[m_childNodes.length];
        // Below mem.m_insertNode the recursion stops. The copy points to the very same child
        // objects, so changes made beneath the insert node are visible in both trees.
        if (this != mem.m_insertNode)
        {
            for (int i = 0; i < result.m_childNodes.length; i++)
            {
                result.m_childNodes[i] = m_childNodes[i].deepCopy(
                    mem, borderObjects);
            }
        }
        else
        {
            for (int i = 0; i < result.m_childNodes.length; i++)
            {
                result.m_childNodes[i] = m_childNodes[i];
            }
        }
        return result;
    }

    boolean equalsDeep(TreeObject treeObject)
    {
        if (!equalsShallow(treeObject))
        {
            return false;
        }

        // The cast assumes treeObject is a TreeNode once equalsShallow has accepted it; any other
        // class would raise a ClassCastException here.
        TreeNode o2 = (TreeNode) treeObject;

        int len1 = m_childNodes.length;
        int len2 = o2.m_childNodes.length;
        // Children are compared pairwise in order, so [a,b] against [b,a] is unequal even though
        // the same objects are present.
        if (len1 != len2)
        {
            return false;
        }
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (!m_childNodes[i].equalsDeep(o2.m_childNodes[i]))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * get all child nodes of this tree node (i.e. the elements which are directly included in the node, not elements which are included via <code>ObjectNodes</code>)
     * @see ObjectNode#getChildNodes
     */
    public TreeObject[] getChildNodes()
    {
        // Returns a copy of the array, so a caller can reorder or overwrite entries without
        // changing this node's children.
        TreeObject[] tmp = new TreeObject[m_childNodes.length];
        System.arraycopy(m_childNodes, 0, tmp, 0, m_childNodes.length);
        return tmp;
    }

    public TreeObject getFirstChild()
    {
        // Returns null for a node with no children, never an ArrayIndexOutOfBoundsException.
        return m_childNodes.length > 0 ? m_childNodes[0] : null;
    }

    /**
     * get all WL transitions of this tree node (includes also those below <code>ObjectNodes</code> but does not include those which are already included within child nodes)
     * @see #getWlTransitionsMap
     * @see ObjectNode#getWlTransitions
     */
    public WlTransition[] getWlTransitions(boolean includeChildNodes)
    {
        // With includeChildNodes the node's own transitions array is returned as is, without
        // copying, so the caller must not modify it.
        if (includeChildNodes)
        {
            return m_transitions;
        }
        else
        {
            // Gathers every transition of every direct child, including what each child itself
            // covers below it.
            ArrayList childTransitions = new ArrayList();
            for (int i = 0; i < m_childNodes.length; i++)
            {
                WlTransition[] trans = m_childNodes[i].getWlTransitions(true);
                if (trans != null)
                {
                    for (int j = 0; j < trans.length; j++)
                    {
                        childTransitions.add(trans[j]);
                    }
                }
            }
            ArrayList result = new ArrayList();
            if (m_transitions != null)
            {
                // Keeps only the transitions whose content equals no child transition's content.
                // Example: own contents {x,y,z}, children cover {y} → result {x,z}. A node with
                // null m_transitions yields an empty array.
                for (int i = 0; i < m_transitions.length; i++)
                {
                    boolean found = false;
                    for (int j = 0; j < childTransitions.size(); j++)
                    {
                        if (m_transitions[i].getContent().equals(
                            ((WlTransition) childTransitions.get(j)).
                            getContent()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        result.add(m_transitions[i]);
                    }
                }
            }
            return (WlTransition[]) result.toArray(
                new WlTransition[result.size()]);
        }
    }

    void getWlTransitionsMap(HashMap<WlTransition, ArrayList<TreeObject>> map, boolean includeChildNodes)
    {
        // The superclass adds this node's own transitions first; each child then adds its own
        // entries to the same map, recursively.
        super.getWlTransitionsMap(map, includeChildNodes);
        for (TreeObject to : m_childNodes)
        {
            to.getWlTransitionsMap(map, includeChildNodes);
        }
    }

    void setMatchPositions() // number the child nodes by their sorted order, recursively
    {
        // Children are sorted in a temporary copy so the stored order in m_childNodes is left
        // unchanged. Each child's m_position becomes its rank in that sorted order, from 0 to
        // length-1.
        TreeObject[] tmp = new TreeObject[m_childNodes.length];
        System.arraycopy(m_childNodes, 0, tmp, 0, tmp.length);
        Arrays.sort(tmp, new TreeObjectComparator());
        for (int i = 0; i < tmp.length; i++)
        {
            // The rank goes to the sorted entry tmp[i], while the recursion below visits the child
            // at stored index i. The loop still reaches every child, so every TreeNode child gets
            // numbered as well.
            tmp[i].m_position = i;
            if (m_childNodes[i] instanceof TreeNode)
            {
                ((TreeNode) m_childNodes[i]).setMatchPositions();
            }
        }
    }

    static TreeObject[] sortRegardingMatchPositon(TreeObject[] cn, boolean sequenceMode)
    {
        // Sequence nodes keep their stored order; only unordered nodes are rearranged by match
        // position.
        if (sequenceMode)
        {
            return cn;
        }
        else
        {
            TreeObject[] result = new TreeObject[cn.length];
            // A single child, or a first child still at -1 (setMatchPositions not yet run), leaves
            // the order unchanged in a fresh copy.
            if (cn.length <= 1 || cn[0].m_position == -1)
            {
                System.arraycopy(cn, 0, result, 0, cn.length);
            }
            else
            {
                // Each child is placed at the index given by its m_position. Example: positions
                // [2,0,1] produce the order cn[1], cn[2], cn[0].
                for (int i = 0; i < cn.length; i++)
                {
                    // Logs a position that is out of range or already taken before the store on
                    // the next step.
                    if (cn[i].m_position < 0 || cn[i].m_position >= result.length || result[cn[i].m_position] != null)
                    {
                        Debug.println("error: " + cn[i] + " m_position: " + cn[i].m_position);
                    }
                    result[cn[i].m_position] = cn[i];
                }
            }
            return result;
        }
    }

    public void appendChildNode(TreeObject child)
    {
        // A null child is ignored rather than stored.
        if (child != null)
        {
            TreeObject[] tos = new TreeObject[1];
            tos[0] = child;
            appendChildNodes(tos);
        }
    }

    public void appendChildNodes(TreeObject[] children)
    {
        // A node created without children gets an empty array first, so appending works on a fresh
        // node.
        if (m_childNodes == null)
        {
            m_childNodes = new TreeObject[0];
        }
        // New children go after the existing ones. Example: [a,b] plus [c] gives [a,b,c]. The
        // children array itself must not be null.
        TreeObject[] tmp = new TreeObject[m_childNodes.length + children.length];
        System.arraycopy(m_childNodes, 0, tmp, 0, m_childNodes.length);
        System.arraycopy(children, 0, tmp, m_childNodes.length, children.length);
        m_childNodes = tmp;
    }

    public void insertChildNode(TreeObject child, int position)
    {
        // position may equal the current length, which appends. Example: [a,b] with position 2
        // gives [a,b,c]; position 3 throws SpinException.
        if (position < 0 || position > m_childNodes.length)
        {
            throw new SpinException("TreeNode#insertChildNode position " + position + " out of range");
        }

        // Entries before position are copied unchanged, entries from position on shift right by
        // one, and the new child fills the gap.
        TreeObject[] tmp = new TreeObject[m_childNodes.length + 1];
        System.arraycopy(m_childNodes, 0, tmp, 0, position);
        System.arraycopy(m_childNodes, position, tmp, position + 1, m_childNodes.length - position);
        tmp[position] = child;

        m_childNodes = tmp;
    }

    void deleteLastChildNode()
    {
        // Does nothing on an empty node.
        if (m_childNodes.length != 0)
        {
            TreeObject[] tmp = new TreeObject[m_childNodes.length - 1];
            System.arraycopy(m_childNodes, 0, tmp, 0, m_childNodes.length - 1);
            m_childNodes = tmp;
        }
    }

    public void deleteChildNode(TreeObject child)
    {
        // Removal is delegated to TreeObject.deleteFromArray, whose result becomes the new child
        // array.
        m_childNodes = TreeObject.deleteFromArray(m_childNodes, child);
    }

    public void deleteAllChildNodes()
    {
        m_childNodes = new TreeObject[0];
    }

    public void replaceChildNode(TreeObject oldChild, TreeObject newChild)
    {
        // Compares by identity and replaces every occurrence among the direct children, without
        // descending.
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (m_childNodes[i] == oldChild)
            {
                m_childNodes[i] = newChild;
            }
        }
    }

    void replaceChildNodes(TreeObject oldObject, TreeObject[] newObjects)
    {
        // new child array sized for the replacement
        TreeObject[] ncn = new TreeObject[m_childNodes.length +
            newObjects.length - 1];
        int index = 0;
        boolean found = false;
        for (TreeObject cn : m_childNodes)
        {
            if (cn == oldObject)
            {
                for (TreeObject to : newObjects)
                {
                    ncn[index++] = to;
                }
                found = true;
            }
            else
            {
                ncn[index++] = cn;
            }
        }
        m_childNodes = ncn;
        if (!found)
        {
            // If no child is identical to oldObject, a SpinException is thrown.
            throw new SpinException(oldObject + " not found in " + this);
        }
    }

    /**
     * Replaces identical children at any depth, but a replaced child is not searched further, so
     * occurrences inside newObject stay untouched.
     */
    void replaceChildNodeRecursive(TreeObject oldObject, TreeObject newObject)
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (m_childNodes[i] == oldObject)
            {
                m_childNodes[i] = newObject;
            }
            else if (m_childNodes[i] instanceof TreeNode)
            {
                ((TreeNode) m_childNodes[i]).replaceChildNodeRecursive(
                    oldObject, newObject);
            }
        }
    }

    static TreeNode[] extendArray(TreeNode[] tns, TreeNode tn)
    {
        TreeNode[] tmp = null;
        // A null array counts as empty, and a null tn returns a plain copy of tns. Example: [p]
        // with q gives [p,q]; [p] with null gives [p].
        if (tns == null)
        {
            tns = new TreeNode[0];
        }
        int x = 0;
        if (tn != null)
        {
            x = 1;
        }
        tmp = new TreeNode[tns.length + x];
        System.arraycopy(tns, 0, tmp, 0, tns.length);
        if (tn != null)
        {
            tmp[tns.length] = tn;
        }
        return tmp;
    }

    // build flat list representing only concrete objects
    TreeObject[] flatten(TopNode source)
    {
        ArrayList<TreeObject> result = new ArrayList<TreeObject>();
        // Only the children are flattened; this node itself never appears in the result.
        flatten(m_childNodes, source, result);
        return result.toArray(new TreeObject[result.size()]);
    }

    private static void flatten(TreeObject[] tos, TopNode source, ArrayList<TreeObject> result)
    {
        for (TreeObject to : tos)
        {
            // Sequence, Or, Alt and Not nodes, and variables when no source is given, are replaced
            // in place by their flattened children, so the concrete objects keep their relative
            // order.
            if (to instanceof SeqNode || to instanceof OrNode ||
                to instanceof AltNode || to instanceof NotNode ||
                (to instanceof VarNode && source == null))
            {
                // simply remove inner layer without changing position:
                // replace embedded elements
                flatten(((TreeNode) to).m_childNodes, source, result);
            }
            else if (to instanceof VarNode && source != null)
            {
                VarNode vn = (VarNode) to;
                // With a source, a variable is replaced by every same-named VarNode found in
                // source. Those are flattened with a null source, so their own children are
                // inlined and no second lookup happens.
                VarNode[] vns = source.findVarNodes(vn.m_name, false);
                flatten(vns, null, result);
            }
            else
            {
                result.add(to);
            }
        }
    }

    LinkedList findObjects(TreeObject object, TreeObject[] usedInputAnchors, TemplateMatcherMem mem)
    {
        // Each result entry is one path, a LinkedList of the nodes from this node down to a
        // matching object.
        return findObjects(object, new LinkedList(), usedInputAnchors, mem);
    }

    LinkedList findObjects(TreeObject object, LinkedList tree, TreeObject[] usedInputAnchors,
        TemplateMatcherMem mem)
    {
        // Every call extends a copy of the path so far, so sibling branches never share or change
        // each other's lists.
        LinkedList newTree1 = new LinkedList(tree);
        newTree1.add(this);
        LinkedList result = new LinkedList();
        // A TreeNode template that matches this node shallowly ends the search here with one path,
        // unless this node is already a used input anchor. Nothing below is searched in that case.
        if (object instanceof TreeNode &&
            ((TreeNode) object).matchObjectShallow(this, mem) &&
            !Helpers.arrayContains(usedInputAnchors, this))
        {
            result.add(newTree1);
            return result;
        }
        else
        {
            for (int i = 0; i < m_childNodes.length; i++)
            {
                if (m_childNodes[i] instanceof TreeNode)
                {
                    // TreeNode children are searched recursively, while leaf children are tested
                    // directly. Example: this → s → leaf L matching yields the path [this, s, L].
                    result.addAll(((TreeNode) m_childNodes[i]).findObjects(
                        object, newTree1, usedInputAnchors, mem));
                }
                else
                {
                    if (object.matchObjectShallow(m_childNodes[i], mem))
                    {
                        if (!Helpers.arrayContains(usedInputAnchors, m_childNodes[i]))
                        {
                            LinkedList newTree2 = new LinkedList(newTree1);
                            newTree2.add(m_childNodes[i]);
                            result.add(newTree2);
                        }
                    }
                }
            }
        }
        return result;
    }

    ObjectNode[] findObjectNodes(SpinType type)
    {
        return findObjectNodes(type, false);
    }

    public ObjectNode[] getObjectNodesOfType(SpinType type)
    {
        // Public variant that also searches inside ObjectNodes and SlotNodes.
        return findObjectNodes(type, true);
    }

    // embedded: deep search also in ObjectNodes and in SlotNodes
    ObjectNode[] findObjectNodes(SpinType type, boolean embedded)
    {
        ArrayList result = new ArrayList();
        for (int i = 0; i < m_childNodes.length; i++)
        {
            // A matching child is collected and may still be descended into afterwards, so nested
            // matches are returned too, in depth-first order.
            if (m_childNodes[i].isObjectNodeOfType(type))
            {
                result.add(m_childNodes[i]);
            }
            // Alt and AltSeq nodes are always searched. ObjectNodes and SlotNodes are searched
            // only when embedded is set, and other node kinds are never descended into.
            if ((m_childNodes[i] instanceof AltNode) ||
                       (m_childNodes[i] instanceof AltSeqNode) ||
                       ((m_childNodes[i] instanceof ObjectNode) && embedded) ||
                        (m_childNodes[i] instanceof SlotNode && embedded))
            {
                ObjectNode[] tos = ((TreeNode) m_childNodes[i]).
                    findObjectNodes(
                        type, embedded);
                if (tos.length > 0)
                {
                    for (int j = 0; j < tos.length; j++)
                    {
                        result.add(tos[j]);
                    }
                }
            }
        }
        return (ObjectNode[]) result.toArray(new ObjectNode[result.size()]);
    }

    TreeObject findObjectNode(SpinType type)
    {
        // Returns the first match in the order of findObjectNodes, or null; the embedded search is
        // not used.
        TreeObject[] results = findObjectNodes(type);
        if (results.length == 0)
        {
            return null;
        }
        return results[0];
    }

    VarNode[] findVarNodes(String name, boolean replaceAny)
    {
        ArrayList<VarNode> result = new ArrayList<VarNode>();
        // Collects at any depth, including VarNodes nested inside other VarNodes, in depth-first
        // order.
        findVarNodes(name, replaceAny, null, result);
        return result.toArray(new VarNode[result.size()]);
    }

    void findVarNodes(String name, boolean replaceAny, SpinSlot slot, ArrayList<VarNode> result)
    {
        for (TreeObject child : m_childNodes)
        {
            // replaceAny and slot take no part in the test; they are only passed on to the
            // recursive calls.
            if (child instanceof VarNode && name.equals(((VarNode) child).m_name))
            {
                result.add((VarNode) child);
            }
            if (child instanceof TreeNode)
            {
                ((TreeNode) child).findVarNodes(name, replaceAny, slot, result);
            }
        }
    }

    ArrayList<Lex> extractLex()
    {
        ArrayList<Lex> result = new ArrayList<Lex>();
        for (TreeObject child : m_childNodes)
        {
            if (child instanceof LexLeaf)
            {
                // Duplicates are dropped by equals, so each Lex appears once, in the order it was
                // first met.
                Lex lex = ((LexLeaf) child).getLex();
                if (!result.contains(lex))
                {
                    result.add(lex);
                }
            }
            else if (child instanceof OrNode || child instanceof SeqNode)
            {
                ArrayList<Lex> list2 = ((TreeNode) child).extractLex();
                for (Lex lex : list2)
                {
                    if (!result.contains(lex))
                    {
                        result.add(lex);
                    }
                }
            }
        }
        return result;
    }

    boolean contains(TreeObject to)
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            // Identity test over all descendants, depth first; this node itself is not compared.
            if (m_childNodes[i] == to)
            {
                return true;
            }
            else if (m_childNodes[i] instanceof TreeNode)
            {
                if (((TreeNode) m_childNodes[i]).contains(to))
                {
                    return true;
                }
            }
        }
        return false;
    }

    // tries to directly find the matchRoot by recording the way down.
    TreeNode findMatchRoot(TreeObject searchObject, int anchorHeight, TreeObject[] matchedObject,
        TemplateMatcherMem mem, TreeObject[] lockedObjects, boolean deepMatch,
        boolean debug)
    {
        // The flag on mem is set only for the duration of the recursive search. The array of 1000
        // entries holds the nodes on the current path, which bounds the depth the search can
        // reach.
        mem.m_findMatchRoot = true;
        TreeNode result = findMatchRoot(searchObject, 0, new TreeNode[1000],
            anchorHeight, matchedObject,
            mem, lockedObjects, deepMatch);
        mem.m_findMatchRoot = false;
        return result;
    }

    boolean containsObjectNodeOfType(SpinType type)
    {
        // Checks this node as well as every descendant. Any subtype of type counts, through
        // inheritsFrom.
        if (this instanceof ObjectNode && ((ObjectNode)this).getType().inheritsFrom(type))
        {
            return true;
        }
        for (TreeObject to : m_childNodes)
        {
            if (to instanceof TreeNode && ((TreeNode)to).containsObjectNodeOfType(type))
            {
                return true;
            }
        }
        return false;
    }

    // wayUp: records the nodes passed on the way down
    TreeNode findMatchRoot(TreeObject searchObject, int currentHeight, TreeNode[] wayUp,
        int anchorHeight, TreeObject[] matchedObject,
        TemplateMatcherMem mem, TreeObject[] lockedObjects, boolean deepMatch )
    {
        // The slot for the current depth is overwritten on every visit, so indices up to
        // currentHeight always hold the path from the start node to this node.
        wayUp[currentHeight] = this;
        TreeNode root = null;

        if (s_entityType == null && this instanceof ObjectNode)
        {
            s_entityType = ((ObjectNode)this).getType().getSpinTypeSystem().getType("dolce.entity");
        }

        // For a search object of type "NP", entity nodes are skipped, and so are subtrees without
        // an object of the type held in the NP's "o" slot.
        if (searchObject instanceof ObjectNode &&
            ((ObjectNode) searchObject).getType().getName().equals("NP"))
        {
            // NP search: skip entity nodes and subtrees not containing the type of the NP's 'o' slot
            if (isObjectNodeOfType(s_entityType))
            {
                return null;
            }

            TreeObject[] os = ((ObjectNode) searchObject).getSlotValues("o");
            if (os.length > 0)
            {
                // A variable in the "o" slot is looked through: its first child is used in its
                // place for the type test.
                if (os[0] instanceof VarNode)
                {
                    os[0] = ((VarNode) os[0]).getChildNodes()[0];
                }
                if (os[0] instanceof ObjectNode && ! containsObjectNodeOfType(((ObjectNode)os[0]).getType()))
                {
                    return null;
                }
            }
        }

        // The candidate root lies anchorHeight-1 levels above this node. Example: anchorHeight 1
        // gives this node itself; anchorHeight 3 at currentHeight 4 gives wayUp[2], the
        // grandparent. Nodes that are too shallow skip the test.
        if (currentHeight - anchorHeight + 1 >= 0)
        {
            root = wayUp[currentHeight - anchorHeight + 1];
            if (root != null) // search true root
            {
                // A null search object accepts the first node deep enough.
                if (searchObject == null)
                {
                    return root;
                }
                for (int i = 0; i < m_childNodes.length; i++)
                {
                    // The root counts only if some direct child of this node matches the search
                    // object shallowly under the locked and already matched objects.
                    if ((searchObject != null) &&
                       (searchObject.matchObjectShallow(m_childNodes[i],
                        lockedObjects, matchedObject, mem)))
                    {
                        return root;
                    }
                }
            }
        }
        // Without deepMatch only the start node is tried. With it, children are searched depth
        // first and the first root found wins.
        if (deepMatch)
        {
            for (int i = 0; i < m_childNodes.length; i++)
            {
                if (m_childNodes[i] instanceof TreeNode)
                {
                    TreeNode tn = (TreeNode) m_childNodes[i];
                    TreeNode newRoot =
                        tn.findMatchRoot(searchObject, currentHeight + 1, wayUp, anchorHeight, matchedObject, mem,
                        lockedObjects, deepMatch);
                    if (newRoot != null)
                    {
                        return newRoot;
                    }
                }
            }
        }
        return null;
    }

    // *** template iteration
    boolean containsRefinedObjectNode(int templateIndex, int templateIteration)
    {
        // True if some ObjectNode at any depth was refined in the given template index and
        // iteration; both numbers must match.
        for (int i = 0; i < m_childNodes.length; i++)
        {
            boolean result = false;
            if (m_childNodes[i] instanceof ObjectNode)
            {
                ObjectNode on = (ObjectNode) m_childNodes[i];
                result = (on.m_templateIndex == templateIndex) &&
                    (on.m_templateIteration == templateIteration);
            }
            if (result)
            {
                return true;
            }
            else if (m_childNodes[i] instanceof TreeNode)
            {
                TreeNode tn = (TreeNode) m_childNodes[i];
                if (tn.containsRefinedObjectNode(templateIndex,
                    templateIteration))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** matchObject fails if less or more objects/pairs are available than located below in the templates */
    boolean matchObject(TreeObject input, TemplateMatcherMem mem, MatchInfo mi)
    {
        // ti indexes the template children in tcn. All links added during this call belong to one
        // mem transaction, which is committed only if every template child is satisfied.
        int ti = 0;
        mem.startTransaction();
        MatchInfo matchInfo = new MatchInfo();
        // The fresh MatchInfo carries this node's context to the child matches. A SetNode inside a
        // sequence also counts as sequential for position tracking, but only SeqNode itself fixes
        // the order.
        matchInfo.m_withinSlotNode = (this instanceof SlotNode);
        boolean withinSeq = this instanceof SeqNode;
        boolean withinSeqEx = withinSeq ||
            (this instanceof SetNode && mi.m_withinSeq);
        matchInfo.m_withinSeq = withinSeqEx;
        matchInfo.m_leftPosition = mi.m_leftPosition;
        // input must be a TreeNode; other inputs are only logged here, and the cast that follows
        // then throws.
        if (!(input instanceof TreeNode))
        {
            Debug.println("this: " + this);
            ;
        }
        matchInfo.addInputMothers((TreeNode) input);
        // Unordered nodes arrange their template children by match position; sequences keep their
        // stored order.
        TreeObject[] tcn = TreeNode.sortRegardingMatchPositon(m_childNodes,
            withinSeq);
        int currentPriority = -1;
        float lastPosition = -1f;
        if (withinSeq)
        {
            // lastPosition is the rightmost end among the input children. It is used later to
            // accept a Not template that finds nothing once the sequence has already reached the
            // end.
            for (TreeObject to : ((TreeNode) input).m_childNodes)
            {
                lastPosition = Math.max(lastPosition, to.rightPosition());
            }
        }
        // In a sequence, leading optional templates are first skipped. If the template after them
        // fails, the loop returns to optTi and tries them in order instead.
        boolean skipOptional = withinSeq;
        int optTi = -1;
        MAIN_LOOP:
        while (ti < tcn.length)
        {
            boolean optionalSkipped = false;
            if (skipOptional)
            {
                optTi = ti;
                while (ti < tcn.length && tcn[ti].m_optional)
                {
                    ti++;
                }
                // If only optional templates remain, nothing is skipped and they are tried
                // normally.
                if (ti >= tcn.length)
                {
                    ti = optTi;
                }
                else
                {
                    optionalSkipped = true;
                }
            }
            boolean secondTime = false;
            TreeObject[] icn = TreeNode.sortInputNodes(
                ((TreeNode) input).m_childNodes, tcn[ti]);
            int lastRepeat = 0;
            boolean searchForAlt[] = new boolean[1];
            int branchIndex[] = new int[1];
            // mem returns the input index to start from, and through the arrays whether a new
            // choice is being searched and which branch entry records it. Without a search, the
            // recorded index is replayed.
            int ii = mem.getBranchValue(searchForAlt, branchIndex, 1);
            if (mem.m_debug && !searchForAlt[0])
            {
                Debug.println("RETRIEVED II: " + ii);
            }
            boolean debug = false;
            boolean indexAtEnd = false;
            // An index equal to the number of inputs marks a branch where this template consumes
            // no input.
            if (ii == icn.length)
            {
                indexAtEnd = true;
            }
            // In a sequence where nothing has matched yet, a fresh search starts at the caller's
            // first match position.
            if (withinSeq && searchForAlt[0] && mi.m_leftPosition == -1f)
            {
                ii = mi.m_firstMatchPosition;
            }
            matchInfo.m_repeat = MatchInfo.c_noRepeat;
            // 2 means nothing matched; a successful child match overwrites it with its repeat
            // value. An empty input list against a Not template counts as satisfied with a null
            // link.
            lastRepeat = 2;
            if (icn.length == 0 && tcn[ti] instanceof NotNode)
            {
                lastRepeat = 0;
                mem.addLink(tcn[ti], null);
                matchInfo.incCounter();
                indexAtEnd = false;
            }
            // Only one input is tried when a sequence has not matched yet or when a recorded index
            // is replayed. Example: replaying ii=3 gives iiStop=4.
            int iiStop = withinSeq && matchInfo.m_leftPosition == -1f && ii < icn.length ? ii + 1 : icn.length;
            if (!searchForAlt[0] && ii < icn.length)
            {
                iiStop = ii + 1;
            }
            while (ii < iiStop)
            {
                matchInfo.m_repeat = MatchInfo.c_noRepeat;
                matchInfo.m_firstMatchPosition = -1;
                if (debug)
                {
                    Debug.println();
                    Debug.println(ti + ": " + tcn[ti] + " matches " + ii +
                        ": " + icn[ii]);
                    Debug.println("this: " + this);
                    Debug.println("checkPosition: " +
                        icn[ii].checkPosition(matchInfo));
                    Debug.println("skipOptional: " + skipOptional + "  optionalSkipped: " + optionalSkipped);
                    for (int i = 0; i < icn.length; i++)
                    {
                        Debug.println("   icn[" + i + "]: " + icn[i]);
                    }
                    Debug.println();
                }
                // Locked inputs and those at an unacceptable position are skipped; an abort
                // request from the position check ends the scan.
                if (mem.m_icnp.isLocked(icn[ii]) || !icn[ii].checkPosition(matchInfo))
                {
                    if (matchInfo.m_abortMatching)
                    {
                        ii = iiStop;
                    }
                    else
                    {
                        ii++;
                    }
                    continue;
                }

                if (tcn[ti].matchObject(icn[ii], mem, matchInfo))
                {
                    lastRepeat = matchInfo.m_repeat;
                    // m_dontLink counts the match but links the template to null instead of the
                    // input.
                    if (matchInfo.m_dontLink)
                    {
                        mem.addLink(tcn[ti], null);
                    }
                    else
                    {
                        mem.addLink(tcn[ti], icn[ii]);
                    }
                    matchInfo.incCounter();
                    // In a sequence, the next template must start right of this match. Alt and
                    // AltSeq inputs do not advance the left position.
                    if (withinSeqEx && !matchInfo.m_dontLink &&
                        !(icn[ii] instanceof AltNode) && !(icn[ii] instanceof AltSeqNode))
                    {
                        matchInfo.m_leftPosition = icn[ii].rightPosition();
                    }
                    if (withinSeq)
                    {
                        skipOptional = true;
                    }
                    if (icn[ii].getStream() != null)
                    {
                        currentPriority = icn[ii].getStream().getPriority();
                    }
                    // A repeating template keeps consuming the following inputs; a non-repeating
                    // one stops at its first match.
                    if (matchInfo.m_repeat != MatchInfo.c_noRepeat) // controlled repetition
                    {
                        ii++;
                    }
                    else // non repeating
                    {
                        break;
                    }
                }
                else // !tcn[ti]...
                {
                    if (matchInfo.m_abortMatching)
                    {
                        ii = iiStop;
                    }
                    else
                    {
                        ii++;
                    }
                }
            }

            boolean skipIsAlternative = matchInfo.m_skipIsAlternative;
            // Success needs at least one counted match, a real repeat value and an index not
            // marking the consume-nothing branch. Only then is a branch entry written and the next
            // template taken.
            if (matchInfo.m_counter != 0 && lastRepeat != 2 && !indexAtEnd)
            {
                if (!withinSeqEx && searchForAlt[0])
                {
                    // For unordered nodes the next alternative is the first later input that is
                    // unlocked, not from a lower-priority stream, matches shallowly and allows
                    // backtracking. The anchor template gets no alternative (-1).
                    int nextI = ii + 1;
                    if (tcn[ti] != mem.m_anchor)
                    {
                        while (nextI < icn.length &&
                            (mem.m_icnp.isLocked(icn[nextI]) || (currentPriority != -1 &&
                            icn[nextI].getStream() != null &&
                            icn[nextI].getStream().getPriority() < currentPriority) ||
                            !tcn[ti].matchObjectShallow(icn[nextI], mem) ||
                            !icn[nextI].allowsBacktracking()))
                        {
                            nextI++;
                        }
                        if (nextI >= icn.length)
                        {

                            // jetzt simultane optionalSkip-Alternativen
                            if (!indexAtEnd && tcn[ti].m_optional && ii < icn.length &&
                                (icn[ii] instanceof ObjectNode || icn[ii] instanceof AltNode)
                                )
                            {
                                boolean found = false;
                                for (int ti2 = ti + 1; ti2 < tcn.length; ti2++)
                                {
                                    if (tcn[ti2].matchObjectShallow(icn[ii], mem))
                                    {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found)
                                {
                                    nextI = icn.length;
                                }
                                else
                                {
                                    nextI = -1;
                                }
                            }
                            else
                            {
                                nextI = -1;
                            }
                        }
                    }
                    else
                    {
                        nextI = -1;
                    }
                    mem.setBranchEntry(branchIndex[0], ii, nextI, 1);
                }
                else if (withinSeqEx && searchForAlt[0])
                {
                    // Inside sequences the choice is recorded without an alternative.
                    mem.setBranchEntry(branchIndex[0], ii, -1, 1);
                }
                matchInfo.reset();
                matchObjectDebug(true, "loop compare", tcn[ti], null, mem.m_debug);
                ti++;
            }
            else // !counter
            {
                if (!searchForAlt[0])
                {
                }
                if (debug)
                {
                    Debug.println("match not successful");
                }
                matchInfo.reset();
                // A required template that failed may still be satisfied by an object mem reports
                // as externally available. For a variable, its first child is linked to that
                // object.
                TreeObject extern = null;
                if (!tcn[ti].m_optional)
                {
                    extern = mem.externallyAvailable(tcn[ti]);
                }
                if (extern != null && tcn[ti] instanceof VarNode)
                {
                    mem.addLink(((VarNode) tcn[ti]).m_childNodes[0], extern);
                }
                if (!tcn[ti].m_optional && extern == null)
                {
                    // A Not template in a sequence that already ends at the input's last position
                    // is accepted, and the consume-nothing branch is recorded.
                    if (withinSeq && tcn[ti] instanceof NotNode && matchInfo.m_leftPosition == lastPosition)
                    {
                        mem.setBranchEntry(branchIndex[0], icn.length, -1, 1);
                        matchObjectDebug(false, "loop compare (not) - continue", tcn[ti], null, mem.m_debug);
                        ti++;
                    }
                    else if (optionalSkipped)
                    {
                        // The earlier skip of optional templates is undone, and the loop retries
                        // from optTi with skipping disabled.
                        ti = optTi;
                        skipOptional = false;
                        mem.setBranchEntry(branchIndex[0], icn.length, -1, 1);
                        matchObjectDebug(false, "loop compare (optionalSkipped) - continue", tcn[ti], null, mem.m_debug);
                    }
                    else
                    {
                        matchObjectDebug(false, "loop compare - break", tcn[ti], null, mem.m_debug);
                        // A required template with no match and no fallback ends the whole loop
                        // with ti short of tcn.length, so the match fails.
                        break MAIN_LOOP;
                    }
                }
                else
                {
                    // Optional templates, or ones satisfied externally, record the consume-nothing
                    // branch and link to extern, which is null for optional ones.
                    mem.setBranchEntry(branchIndex[0], icn.length, -1, 1);
                    mem.addLink(tcn[ti], extern);
                    matchObjectDebug(false, "loop compare (optional) - continue", tcn[ti], null, mem.m_debug);
                    ti++;
                }
            }
        }

        boolean result;
        // Commits the links only when every template child was handled. A SetNode inside a
        // sequence hands its final left position back to the caller's MatchInfo.
        if (ti == tcn.length)
        {
            mem.commit();
            if (this instanceof SetNode && withinSeqEx)
            {
                mi.m_leftPosition = matchInfo.m_leftPosition;
            }
            result = true;
        }
        else
        {
            // Any failure discards every link added since startTransaction.
            mem.rollback();
            result = false;
        }
        return result;
    }

    void matchObjectDebug(boolean success, String text, TreeObject to,
        TreeObject io, boolean debug)
    {
    }

    // *** input nodes are used in their given order
    static TreeObject[] sortInputNodes(TreeObject[] icn, TreeObject tn)
    {
        return icn;
    }

    // *** instantiation
    public TreeObject[] apply(TreeNode mother, TemplateMatcherMem mem,
        ArrayList<WlTransition> transitions, boolean fromInput)
    {
        // A SlotNode passes no transition list to its copy or to anything built below it.
        if (this instanceof SlotNode)
        {
            transitions = null;
        }
        TreeNode copy = (TreeNode) super.apply(mother, mem, transitions, fromInput)[0];
        ArrayList newChildNodes = new ArrayList();
        TreeObject[] icn = m_childNodes;
        for (int i = 0; i < icn.length; i++)
        {
            boolean[] fromInputHolder = {fromInput};
            // mem decides which object to instantiate for each template child, and may change the
            // fromInput flag through the one-element array. A null answer drops that child.
            TreeObject newContent = mem.getObjectToBeApplied(icn[i], fromInputHolder);
            if (newContent != null)
            {
                // A child may expand into several objects, or none; null entries are dropped, and
                // the rest become the copy's children in template order.
                TreeObject[] os = newContent.apply(copy, mem, transitions, fromInputHolder[0]);
                if (os != null)
                {
                    for (int j = 0; j < os.length; j++)
                    {
                        if (os[j] != null)
                        {
                            newChildNodes.add(os[j]);
                        }
                    }
                }
            }
        }
        copy.m_childNodes = (TreeObject[]) newChildNodes.toArray(new TreeObject[newChildNodes.size()]);
        return TreeObject.newArray(copy);
    }

    // *** search a SlotNode with name = current
    SlotNode findSlot(String name)
    {
        // Only direct children are searched; the first SlotNode with an equal name wins, otherwise
        // null.
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (m_childNodes[i] instanceof SlotNode)
            {
                if ( ( (SlotNode) m_childNodes[i]).m_name.equals(name))
                {
                    return (SlotNode) m_childNodes[i];
                }
            }
        }
        return null;
    }

    void print(StringBuffer sb)
    {
        // Writes a space, then each child followed by a space; null entries print as "null", and a
        // null array adds nothing.
        if (m_childNodes != null)
        {
            sb.append(" ");
            TreeObject[] cn = m_childNodes;
            for (int i = 0; i < cn.length; i++)
            {
                if (cn[i] != null)
                {
                    cn[i].print(sb);
                }
                else
                {
                    sb.append("null");
                }
                sb.append(" ");
            }
        }
    }

    int computeHashCode()
    {
        int hashCode = 0;
        // The sum is independent of child order, so [a,b] and [b,a] hash alike; a node without
        // children gives 0.
        for (int i = 0; i < m_childNodes.length; i++)
        {
            hashCode += m_childNodes[i].computeHashCode();
        }
        return hashCode;
    }

    void markLexAsRelevant(LexDB lexDB)
    {
        for (TreeObject to : m_childNodes)
        {
            to.markLexAsRelevant(lexDB);
        }
    }

    void markSpinTypesAsUsed()
    {
        for (TreeObject to : m_childNodes)
        {
            to.markSpinTypesAsUsed();
        }
    }

    void collectSupportedWords(ArrayList vec)
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            // Lex leaves are collected in depth-first order; other leaf objects are ignored.
            if (m_childNodes[i] instanceof LexLeaf)
            {
                vec.add(m_childNodes[i]);
            }
            else if (m_childNodes[i] instanceof TreeNode)
            {
                ( (TreeNode) m_childNodes[i]).collectSupportedWords(vec);
            }
        }
    }

    void collectMatchedTypes(HashSet<SpinType> set)
    {
        for (TreeObject to : m_childNodes)
        {
            // An ObjectNode contributes its own type, and its subtree is not searched.
            if (to instanceof ObjectNode)
            {
                SpinType type = ((ObjectNode) to).getType();
                if (!set.contains(type))
                {
                    set.add(type);
                }
            }
            else if (to instanceof TreeNode)
            {
                ((TreeNode)to).collectMatchedTypes(set);
            }
        }
    }

    // collects the tree nodes that directly contain a refProp object node
    void collectAllRefObjects(ArrayList refObjects, HashMap mothers,
        TreeNode grandMother, SpinTypeSystem sts, boolean includeClickable)
    {
        int i = 0;
        while (i < m_childNodes.length)
        {
            if (m_childNodes[i] == null)
            {
                Debug.println("m_childNode[" + i + "]==null: " + this);
            }
            else if (m_childNodes[i] instanceof TreeNode)
            {
                boolean found = false;
                TreeNode tn = (TreeNode) m_childNodes[i];
                // A child counts when one of its own children is an ObjectNode of type "refProp".
                // It is then recorded with this node as its mother in the map, and its subtree is
                // not searched further.
                for (int j = 0; j < tn.m_childNodes.length; j++)
                {
                    if (tn.m_childNodes[j] != null &&
                        tn.m_childNodes[j].isObjectNodeOfType(sts.getType(
                        "refProp")))
                    {
                        refObjects.add(tn);
                        mothers.put(tn, this);
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    // The recursion passes this node as grandMother, and includeClickable is
                    // passed on unchanged.
                    tn.collectAllRefObjects(refObjects, mothers, this, sts,
                        includeClickable);
                }
            }
            i++;
        }
    }

    void collectWlTransitions(Map map, WlTransition[] firstWl, WlTransition[] lastWl)
    {
        // Adds this node's entries first, then those of each child in order.
        super.collectWlTransitions(map, firstWl, lastWl);
        for (int i = 0; i < m_childNodes.length; i++)
        {
            m_childNodes[i].collectWlTransitions(map, firstWl, lastWl);
        }
    }

    String[] findOptVarNodes()
    {
        ArrayList varNames = new ArrayList();
        findOptVarNodes(varNames, false);
        return (String[]) varNames.toArray(new String[varNames.size()]);
    }

    void findOptVarNodes(ArrayList varNames, boolean optMother)
    {
        // Once a node is optional, every variable below it counts as optional. Otherwise a
        // variable qualifies only if it is optional itself and has m_maxOccurs 1. Names may repeat
        // in the list.
        boolean opt = optMother || m_optional;
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if ( (opt || m_childNodes[i].m_optional) &&
                m_childNodes[i] instanceof VarNode &&
                (opt || ( (VarNode) m_childNodes[i]).m_maxOccurs == 1))
            {
                varNames.add( ( (VarNode) m_childNodes[i]).m_name);
            }
            if (m_childNodes[i] instanceof TreeNode)
            {
                ( (TreeNode) m_childNodes[i]).findOptVarNodes(varNames, opt);
            }
        }
    }

    void setOptVarNodes(String[] varNames)
    {
        if (m_childNodes == null)
        {
            Debug.println(this);
        }
        // Every VarNode at any depth whose name is in varNames becomes optional, which lets a list
        // from findOptVarNodes be applied to another tree.
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (m_childNodes[i] instanceof VarNode)
            {
                String name = ( (VarNode) m_childNodes[i]).m_name;
                for (int j = 0; j < varNames.length; j++)
                {
                    if (varNames[j].equals(name))
                    {
                        m_childNodes[i].m_optional = true;
                        break;
                    }
                }
            }
            if (m_childNodes[i] instanceof TreeNode)
            {
                ( (TreeNode) m_childNodes[i]).setOptVarNodes(varNames);
            }
        }
    }

    void checkPhraseNodeIfOptional()
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (m_childNodes[i] instanceof TreeNode)
            {
                ( (TreeNode) m_childNodes[i]).checkPhraseNodeIfOptional();
            }
        }
    }

    void setSynInfoForVariables(TopNode source)
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            m_childNodes[i].setSynInfoForVariables(source);
        }
    }

    TreeObject[] getSingleUsedTokens()
    {
        // Starts from null, so a subtree without single-used tokens returns null rather than an
        // empty array.
        TreeObject[] result = null;
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (m_childNodes[i].m_singleUsedToken)
            {
                result = TreeObject.extendArray(result, m_childNodes[i], null);
            }
            if (m_childNodes[i] instanceof TreeNode)
            {
                result = TreeObject.extendArray(result, null,
                    ( (TreeNode) m_childNodes[i]).getSingleUsedTokens());
            }
        }
        return result;
    }

    void setOptionalDependendOnChildNodes()
    {
        for (TreeObject to : m_childNodes)
        {
            to.setOptionalDependendOnChildNodes();
        }
    }

    void setCondTypeInVars(TopNode source, ConstraintNode[] constraints,
        SpinTypeSystem sts) throws CheckException
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            m_childNodes[i].setCondTypeInVars(source, constraints, sts);
        }
    }

    void setFunctionTypes()
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            m_childNodes[i].setFunctionTypes();
        }
    }

    void getObjectsWithinSeq(ArrayList objectNodes, boolean topLevel, boolean objectsInFront, boolean objectsBehind)
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (m_childNodes[i] instanceof TreeNode)
            {
                ( (TreeNode) m_childNodes[i]).getObjectsWithinSeq(objectNodes,
                    topLevel, objectsInFront, objectsBehind);
            }
        }
    }

    void setTopOptional(boolean value)
    {
        // Optionality flows downward: a node is top-optional if it or any ancestor is optional.
        boolean opt = m_optional || value;
        m_topOptional = opt;
        for (int i = 0; i < m_childNodes.length; i++)
        {
            m_childNodes[i].setTopOptional(opt);
        }
    }

    TreeObject[] expandAltNodes(int[] items, int maxItems)
    {
        ArrayList copies = null;
        // Builds every combination of the children's alternatives. Example: two children each
        // expanding into 2 forms give 1 → 2 → 4 copies. Returns null when no child expands.
        for (int i = 0; i < m_childNodes.length; i++)
        {
            // look at next dimension;
            // returns all possible alternative combinations
            // originating from this position
            TreeObject[] expandedNodes = m_childNodes[i].expandAltNodes(
                items, maxItems);
            if (expandedNodes != null)
            {
                if (copies == null)
                {
                    copies = new ArrayList();
                    copies.add(shallowCopy());
                }

                // combine previous copies with new alternatives
                // (for multiple numbers of childNode in one subtree)
                ArrayList newCopies = new ArrayList();
                for (int j = 0; j < copies.size(); j++)
                {
                    for (int k = 0; k < expandedNodes.length; k++)
                    {
                        // maxItems caps the copies produced at each step; -1 means no cap.
                        if (maxItems == -1 || newCopies.size() < maxItems)
                        {
                            // Each earlier combination is deep copied before position i is filled,
                            // so the combinations share no subtrees except the expanded nodes
                            // inserted here.
                            TreeNode newCopy = (TreeNode) ((TreeNode) copies.
                                get(j)).deepCopy();
                            newCopy.m_childNodes[i] = expandedNodes[k];
                            newCopies.add(newCopy);
                        }
                    }
                }
                copies = newCopies;
            }
        }
        if (copies != null)
        {
            return (TreeObject[]) copies.toArray(
                new TreeNode[copies.size()]);
        }
        else
        {
            return null;
        }
    }

    // returns a copy in which the children of AltSeqNodes replace the AltSeqNodes themselves
    TreeObject removeAltSeqNodes()
    {
        ArrayList children = new ArrayList();
        for (int i = 0; i < m_childNodes.length; i++)
        {
            if (m_childNodes[i] instanceof AltSeqNode)
            {
                // The AltSeqNode's children are spliced in its place. Example: [a, AltSeq(b,c), d]
                // becomes [a,b,c,d], with each child processed recursively.
                AltSeqNode asn = (AltSeqNode) m_childNodes[i];
                for (int j = 0; j < asn.m_childNodes.length; j++)
                {
                    children.add(asn.m_childNodes[j].removeAltSeqNodes());
                }
            }
            else
            {
                children.add(m_childNodes[i].removeAltSeqNodes());
            }
        }

        // The copy gets the new child array, so this node's own children remain unchanged.
        TreeNode tn = (TreeNode) shallowCopy();
        tn.m_childNodes = (TreeObject[]) children.toArray(new TreeObject[children.size()]);
        return tn;
    }

    void extractVarNodes(ArrayList v)
    {
        for (int i = 0; i < m_childNodes.length; i++)
        {
            m_childNodes[i].extractVarNodes(v);
        }
    }

    void extractAllElements(ArrayList v)
    {
        // Pre-order: this node comes before all of its descendants.
        v.add(this);
        for (int i = 0; i < m_childNodes.length; i++)
        {
            m_childNodes[i].extractAllElements(v);
        }
    }

    TreeNode applyCorrection(TreeObject[] path, TreeObject correctionObject,
        int index, TreeObject[] path2)
    {
        TreeNode result = null;
        for (int i = 0; i < m_childNodes.length; i++)
        {
            // path[index] must be a direct child; otherwise the method returns null. The last path
            // element is replaced by correctionObject, and every node on the path is rebuilt as a
            // shallow copy.
            if (m_childNodes[i] == path[index])
            {
                TreeObject corr = null;
                if (index + 1 == path.length)
                {
                    corr = correctionObject;
                    for (int j = 0; j < corr.m_transitions.length; j++)
                    {
                        if (corr.m_transitions[j] == null)
                        {
                            Debug.println("XXXX **** NULL ****");
                        }
                    }
                }
                else
                {
                    corr = ( (TreeNode) m_childNodes[i]).applyCorrection(path,
                        correctionObject, index + 1, path2);
                    for (int j = 0; j < corr.m_transitions.length; j++)
                    {
                        if (corr.m_transitions[j] == null)
                        {
                            Debug.println("YYYYY **** NULL **** " + corr);
                        }
                    }
                }
                result = (TreeNode) shallowCopy();
                if (!(result instanceof TopNode))
                {
                    // Except on the TopNode, each rebuilt node drops the transitions of the
                    // replaced element and takes those of the corrected child. The child array is
                    // fresh from shallowCopy, so the original tree stays unchanged.
                    result.removeTransitions(path[path.length - 1].m_transitions);
                }
                result.m_childNodes[i] = corr;
                if (!(result instanceof TopNode))
                {
                    for (int j = 0; j < corr.m_transitions.length; j++)
                    {
                        if (corr.m_transitions[j] == null)
                        {
                            Debug.println("**** NULL ****");
                        }
                    }
                    result.addTransitions(corr.m_transitions);
                }
                break;
            }
        }
        return result;
    }

    void setBorders()
    {
        // -1 marks a border not yet set. Example: children spanning [2,3] and [0,1] give left 0
        // and right 3; a node without children gets -1 on both sides.
        float left = -1f;
        float right = -1f;
        for (TreeObject to : m_childNodes)
        {
            if (left == -1 || to.leftPosition() < left)
            {
                left = to.leftPosition();
            }
            if (right == -1 || to.rightPosition() > right)
            {
                right = to.rightPosition();
            }
        }
        setLeftPosition(left);
        setRightPosition(right);
    }
}
