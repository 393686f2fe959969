/*
 * Nests a flat list of tree nodes under their parents, setting children on the given nodes, and
 * returns the roots.
 */
package kd.taxc.bdtaxr.common.util.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

/**
 * 树工具
 */
public class TreeUtils {

    /** 按父节点 id 嵌套；父节点不在列表中的为根 */
    public static List<TreeNode> buildWithChildren(List<TreeNode> nodes) {
        Map<String, TreeNode> byId = new LinkedHashMap<>();
        // Indexing first lets a parent listed after its child still be found. Duplicate ids keep
        // the later node.
        nodes.forEach(n -> byId.put(n.getId(), n));
        List<TreeNode> roots = new ArrayList<>();
        for (TreeNode node : nodes) {
            TreeNode parent = node.getParentid() == null ? null : byId.get(node.getParentid());
            // A missing or self-referencing parent makes the node a root. Otherwise the node is
            // appended to its parent's children list, created on first use, so input order is
            // kept.
            if (parent == null || parent == node) {
                roots.add(node);
            } else {
                if (parent.getChildren() == null) {
                    parent.setChildren(new ArrayList<>());
                }
                parent.getChildren().add(node);
            }
        }
        return roots;
    }
}
