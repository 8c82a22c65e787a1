/**
 * Linked-list node holding a text or tag, its color, line and x offset.
 */
class UTextAreaElement
{
	public int line;
	public int xpos;
	public int color;
	public String text;
	public UTextAreaElement next;
}
