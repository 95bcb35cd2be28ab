// Stand-in for the 3D web driver's constants interface: the game implements it as a marker and
// uses none of its constants.
package wildtangent.webdriver;

public interface WTConstants
{
}
