package robovm.classdef;

/** Placeholder for a class that is referenced but cannot be found. */
public class MissingClassDef extends ClassDef {
    public MissingClassDef(ClassDefLoader cdl, String qname) {
        super(cdl);
        qName = qname;
    }

    /**
     * There is no class file to read or link, so both steps do nothing.
     */
    public void load() { }

    public void resolve() { }
}
