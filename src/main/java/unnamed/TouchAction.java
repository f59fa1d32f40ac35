/*
 * Plain enumeration of four touch action kinds, with no fields or behavior.
 */
package unnamed;

public enum TouchAction
{
	Up,
	Drag,
	Timeout,
	Cancel;
}
