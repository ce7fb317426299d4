package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of a parsed JSON document: an object member (named by its key) or an array element
 * (unnamed), with the offsets of its text and the values read in it.
 */
public class JsonNode
{
	private JsonNode parent;
	private String name = "";
	private Vector children = new Vector();
	public int start;
	public int end = -1;
	public StringBuffer text = new StringBuffer();

	// The node is linked to its parent only when the parser adds it.
	public JsonNode(JsonNode parent, String name, int start)
	{
		this.parent = parent;
		this.name = name;
		this.start = start;
	}

	public JsonNode(JsonNode parent, int start)
	{
		this(parent, "", start);
	}

	public JsonNode getParent()
	{
		return parent;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Vector getChildren()
	{
		return children;
	}

	public void addChild(JsonNode child)
	{
		child.parent = this;
		children.addElement(child);
	}

	// "/json/key/[2]": a step names a member or, as "[i]", the i-th child counted from 1.
	public String getPath()
	{
		if (parent == null)
			return "/" + name;
		String step = name;
		if (step.length() == 0)
			step = "[" + (parent.children.indexOf(this) + 1) + "]";
		return parent.getPath() + "/" + step;
	}

	/**
	 * Follows the steps from this node; an absolute path names this node first. A step is a
	 * member name, optionally with "[i]" for the i-th member of that name, "[i]" alone for the i-th
	 * child, or "..". Null when a step leads nowhere.
	 */
	public JsonNode find(StringTokenizer steps, boolean absolute)
	{
		JsonNode node = this;
		if (absolute && !name.equals(steps.nextToken()))
			return null;
		while (node != null && steps.hasMoreTokens())
		{
			String step = steps.nextToken();
			if (step.equals(".."))
			{
				node = node.parent;
				continue;
			}
			if (step.equals("."))
				continue;
			int index = 1;
			int bracket = step.indexOf('[');
			if (bracket >= 0 && step.endsWith("]"))
			{
				try
				{
					index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1).trim());
				}
				catch (NumberFormatException ex)
				{
					return null;
				}
				step = step.substring(0, bracket);
			}
			JsonNode next = null;
			for (int i = 0; i < node.children.size() && next == null; i++)
			{
				JsonNode child = (JsonNode)node.children.elementAt(i);
				if ((step.length() == 0 || step.equals(child.name)) && --index == 0)
					next = child;
			}
			node = next;
		}
		return node;
	}
}
