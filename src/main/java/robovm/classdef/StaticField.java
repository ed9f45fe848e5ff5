/*
 * Keeps a static field's value separately for each runner index, in an int array or, for long
 * fields, a long array. The constructor sizes storage for 32 runners; setUpRunner(n) grows it to
 * at least n+1 slots and writes the stored initial value into slot n.
 */
package robovm.classdef;

import robovm.util.DescriptorParse;
import robovm.util.Utilities;

public class StaticField {

    private static final int INITIAL_NUM_RUNNERS = 32;

    private int numRunners = -1;
    public ClassDef myClass;
    public int[] valuesI = null;
    public long[] valuesJ = null;
    public boolean isLongField;
    public boolean isReference;
    public String descAndName;
    public String name;

    public long initialValue;
    

    public StaticField(ClassDef myClass_, String descAndName_,
                       boolean isFinal, long initialValue_) {
        myClass = myClass_;
        descAndName = descAndName_;
        isLongField = DescriptorParse.isLong(descAndName);
        isReference = DescriptorParse.isReference(descAndName);
        initialValue = initialValue_;
        
        ensureNumRunners(INITIAL_NUM_RUNNERS);
        name = DescriptorParse.getFieldName(descAndName);
    }

    void setUpRunner(int n) {
        ensureNumRunners(n + 1);
        if (isLongField)
            valuesJ[n] = initialValue;
        else
            valuesI[n] = (int) initialValue;
    }

    void ensureNumRunners(int n) {
        // numRunners starts at -1, so the first call always allocates, and smaller requests never
        // shrink storage.
        if (n <= numRunners)
            return; /* already ensured */
        if (isLongField) {
            valuesJ = Utilities.ensureCapacity(valuesJ, n);
        }
        else {
            valuesI = Utilities.ensureCapacity(valuesI, n);
        }
        numRunners = n;
    }

}
