package robovm.builtin;

import robovm.Instance;
import robovm.classdef.ClassDef;
import robovm.classdef.ClassDefLoader;
import robovm.util.DescriptorParse;

/**
 * ClassDef for arrays.
 */
public class ArrayClass extends ClassDef {
    /**
     * Long and double components take two int slots per element; createInstance and getLength both
     * rely on this flag.
     */
    public boolean isLongType;
    public boolean isReferenceType;
    public ClassDef componentClass;

    public ArrayClass(ClassDefLoader cdl, String descriptor) {
        super(cdl);
        qName = descriptor;
    }

    public ClassDef getComponentClass() {
        return componentClass;
    }

    /**
     * A component that is already an array descriptor only gains a '[': "[I" becomes "[[I", while
     * "java/lang/String" becomes "[Ljava/lang/String;".
     */
    public static String getReferenceArrayDescriptor(String component) {
        if (component.charAt(0) == '[')
            return "["+component;
        return "[L"+component+";";
    }

    public void load() {
        // Arrays use "java/lang/Object".
        superClass = loadClassDef("java/lang/Object");

        // Arrays also implement Cloneable.
        myParentClasses.add(loadClassDef("java/lang/Cloneable"));

        // Get the component.
        String component = DescriptorParse.arrayComponent(qName);
        isLongType = DescriptorParse.isLong(component);
        isReferenceType = DescriptorParse.isReference(component);
        if (isReferenceType)
            componentClass = loadClassDef(DescriptorParse.getReferenceClass(component));

        // Also get info on the base type.
        String element = DescriptorParse.arrayElement(qName);
        // For a primitive element the parent is an Object array one dimension shorter. "[[I" has
        // dimension 2 and gets "[Ljava/lang/Object;", while "[I" gets plain "java/lang/Object"
        // because dimension 0 yields the bare name.
        int dim = DescriptorParse.arrayDimension(qName);
        if (!DescriptorParse.isReference(element)) {
            myParentClasses.add(loadClassDef(getObjectArrayDescriptor(
                "java/lang/Object",dim-1)));
        }
        else {
            ClassDef elem = loadClassDef(DescriptorParse.getReferenceClass(element));

            // Make allowances for classes being loaded after arrays.
            if (elem.superClass == null && elem.myParentClasses.size() == 0) {
                // Put in our default, assume it checks out later.
                myParentClasses.add(loadClassDef(getObjectArrayDescriptor(
                    "java/lang/Object",dim-1)));
            }
            else {
                // Add the array for the element's superclass.
                if (elem.superClass != null) {
                    // Parents keep the full dimension, so "[[Ljava/lang/String;" gains
                    // "[[Ljava/lang/Object;" from String's superclass.
                    myParentClasses.add(loadClassDef(getObjectArrayDescriptor(
                        elem.superClass.getQName(),dim)));
                }
    
                // Also add the array for each of the element's parents.
                for (int i=0; i<elem.myParentClasses.size(); i++) {
                    myParentClasses.add(loadClassDef(getObjectArrayDescriptor(
                        ((ClassDef)elem.myParentClasses.get(i)).getQName(),dim)));
                }
            }
        }
    }

    /**
     * Below one dimension the bare class name is returned, not a descriptor; ("java/lang/Object",
     * 2) gives "[[Ljava/lang/Object;".
     */
    private static String getObjectArrayDescriptor(String name, int dim) {
        if (dim < 1)
            return name;
        StringBuffer builder = new StringBuffer();
        for (int i=0; i<dim; i++)
            builder.append('[');
        builder.append('L');
        builder.append(name);
        builder.append(';');
        return builder.toString();
    }

    public void resolve() {
        // Nothing to do.
    }

    // Element type markers shared by all instances of this array class.
    private byte[] refArray = { REF };
    private byte[] nonRefArray = { VALUE };
    public Instance createInstance(int length) {
        byte[] b = (isReferenceType ? refArray : nonRefArray);

        // Length counts elements, so a long array of 3 reserves 6 slots; getLength halves it back.
        if (isLongType)
            return new Instance(this,length*2,b,Boolean.TRUE,4);
        return new Instance(this,length,b,Boolean.FALSE,4);
    }

    public int getLength(Instance inst) {
        if (isLongType)
            return inst.instanceData.length/2;
        return inst.instanceData.length;
    }
}
