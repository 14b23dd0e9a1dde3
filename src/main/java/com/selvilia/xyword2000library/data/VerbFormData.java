/*
 * A plain holder for one verb-form row: the strings start empty, and m_iVerbFormType starts at
 * zero.
 */
package com.selvilia.xyword2000library.data;

/**
 * One row of the verb-form table: root, past and past-participle forms of a verb.
 */
public class VerbFormData {
    public int m_iVerbFormType;
    public String m_sRootForm = "";
    public String m_sPastForm = "";
    public String m_sPPForm = "";
    public String m_sTranslation = "";
}
