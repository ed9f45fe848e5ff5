/*
 * Holds one instance field's owner, its descriptor-and-name, the slot index organizeMembers
 * assigns, and whether it is a reference or a two-slot long.
 */
package robovm.classdef;

import robovm.util.DescriptorParse;

public class Field
{
	public ClassDef myClass;
	public String descAndName;
	public int index;
	public boolean isReference, isLongField;

	public Field(ClassDef cd, String descAndName)
	{
		myClass = cd;
		this.descAndName = descAndName;
		isReference = DescriptorParse.isReference(descAndName);
		isLongField = DescriptorParse.isLong(descAndName);
	}


}
