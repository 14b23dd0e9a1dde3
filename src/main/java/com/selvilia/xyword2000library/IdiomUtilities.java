/*
 * Prepares idiom practice sessions. It splits a subgroup's practices into those matched by the
 * memorize-table read and the rest, then picks a random order and list for each question. It loads
 * full content for picked items that lack it and shuffles answer options.
 * loadSentenceArrayForLessonContentFromSubgroup fills the two lists that
 * prepareSentencesForPractice then indexes through aOrder and aType, so both calls must get the
 * same list objects. It also builds zero-padded ids and shortens long parenthesised text.
 */
package com.selvilia.xyword2000library;

import android.content.Context;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.PracticeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IdiomUtilities {

    /**
     * Pads each part to at least two digits and joins them with hyphens, e.g. (3, 12, 5) gives
     * "03-12-05". Values of three or more digits stay as they are, and a negative single digit
     * such as -5 already has length 2, so it gets no zero.
     */
    public static String createFormattedIDForIndexes(int iGroup, int iSubgroup, int iIndex){
        String    sTemp1 = String.format("%d", iGroup);
        if (sTemp1.length() == 1)
            sTemp1 = "0" + sTemp1;
        String    sTemp2 = String.format("%d", iSubgroup);
        if (sTemp2.length() == 1)
            sTemp2 = "0" + sTemp2;
        String    sTemp3 = String.format("%d", iIndex);
        if (sTemp3.length() == 1)
            sTemp3 = "0" + sTemp3;
        return ( sTemp1 + "-" + sTemp2 + "-" + sTemp3);
    }
    /**
     * Both lists are cleared first, so anything the caller held in them is lost. On return arr
     * holds the subgroup's practices that the memorize-table read did not match. sdata holds new,
     * bare PracticeData objects for the matched ones, carrying only iSubgroup and iPracticeNumber,
     * whose question content prepareSentencesForPractice fills in later.
     */
    public void loadSentenceArrayForLessonContentFromSubgroup(Context con, int iSubgroup, final List<PracticeData> sdata, List<PracticeData> arr)
    {
        sdata.clear();
        arr.clear();

        IdiomDataAccess  m_objDataAccess = new IdiomDataAccess(con);
        m_objDataAccess.readPracticesBySubGroup(iSubgroup, arr);


        //从工作表中提取set中部分的练习
        //逻辑：
        //1. 列出所有在userdb表中的练习
        //2. 把属于本次Unit中的数据赋值到sdata
        //3. 在arr中相应的位置删除这条数据，然后在下一次循环中就不会再出现了。
        //这样，就可以在arr中保留没学过的成语。


        IdiomUserDataAccess objUserDataAccess = new IdiomUserDataAccess(con);

        List<String>  aTemp = new ArrayList<String>();
        objUserDataAccess.readPracticesFromMemorizeTable(iSubgroup, 1, aTemp);
        int     iTotalCount = aTemp.size();
        for(int i = 0; i < iTotalCount; i++){
            String   sPair = aTemp.get(i);
            // Each memorize-table entry is a '^'-separated string whose first field is the
            // practice number; a non-numeric first field makes parseInt throw
            // NumberFormatException.
            String[]   aPair = OtekLib.OtekStringSplit(sPair, "^");
            int        iTemp = Integer.parseInt(aPair[0]);

            //相同的话，在arr中找出来，移入到sdata中
            for(int  i2 = 0; i2 < arr.size(); i2++){
                PracticeData objSData = arr.get(i2);
                // Because a match is removed from arr, a duplicate practice number in the table
                // finds nothing the second time, and a number with no practice in arr is skipped.
                if (objSData.iPracticeNumber == iTemp){
                    PracticeData objTemp = new PracticeData();
                    objTemp.iSubgroup = objSData.iSubgroup;
                    objTemp.iPracticeNumber = objSData.iPracticeNumber;
                    sdata.add(objTemp);
                    // Breaking right after remove stops the scan at the first match, so at most
                    // one entry moves per table row.
                    arr.remove(i2);
                    break;
                }
            }
        }



        return ;
    }
    /**
     * Splits sOptions on "||" and appends the options to aOption in random order, without clearing
     * it, by drawing and removing a random remaining one each step. aRef keeps each option's
     * 1-based original position beside it, so when the drawn position equals iCorrectAnswer the
     * current output slot is recorded. Example: "A||B||C" with iCorrectAnswer 2 and draws C, B, A
     * gives [C, B, A] and returns 1. If nothing matches, 0 is returned.
     */
    public int prepareAnswerOptions(Context con, PracticeData objSentence, List<String>   aOption)
    {
        int         iAnswerIndex = 0;
        String[]    saTemp;

        saTemp = OtekLib.OtekStringSplit(objSentence.sOptions, "||");
        int     iCount = saTemp.length;
        List<Integer>   aRef = new ArrayList<Integer>();
        List<String>    aData = new ArrayList<String>();

        for(int i = 0; i < iCount; i++){
            aRef.add(i + 1);
            aData.add(saTemp[i]);
        }

        int     iTempIndex = 0;
        Random  rGen = new Random();

        for(int i = 0; i < iCount; i++){
            iTempIndex = rGen.nextInt(aData.size());
            if (objSentence.iCorrectAnswer == aRef.get(iTempIndex))
                iAnswerIndex = i;
            aOption.add(aData.get(iTempIndex));
            aRef.remove(iTempIndex);
            aData.remove(iTempIndex);
        }

        return iAnswerIndex;
    }

    /**
     * Fills aOrder with indexes into arr or sdata and aType with the list each index refers to (1
     * for arr, 0 for sdata), one entry per loop step, never repeating an item. Draws use nextInt
     * on the remaining pool, so iLoopCount must not exceed the items available for the chosen
     * type, or nextInt(0) throws IllegalArgumentException. For type 1 the combined size of both
     * lists is the limit. Type 4 leaves both outputs empty, and the return value is always
     * iLoopCount.
     */
    public int prepareSentencesForPractice(Context con,
                                           int iPracticeType,
                                           List<PracticeData> arr, List<PracticeData> sdata,
                                           List<Integer>  aOrder,List<Integer>  aType,
                                           int iLoopCount)
    {
        aOrder.clear();
        aType.clear();

        int            iResult = iLoopCount;
        List<Integer>  arrOrder1 = new ArrayList<Integer>();
        List<Integer>  arrOrder2 = new ArrayList<Integer>();
        Random         rGen = new Random();
        int            iTotalCount = 0;
        int            iTempIndex = 0;

        List<Integer>  arrQuestionInPractice = new ArrayList<Integer>();

        switch(iPracticeType){
            case  1://混合练习
            {
                //设定arrOrder1,arrOrder2
                iTotalCount = arr.size();
                for(int i = 0; i < iTotalCount; i++)
                    arrOrder1.add(i);
                iTotalCount = sdata.size();
                for(int i = 0; i < iTotalCount; i++)
                    arrOrder2.add(i);

                // Even steps prefer arr and odd steps prefer sdata, each falling back to the other
                // list once its pool is empty. Example: arr of 3 and sdata of 2 over 5 steps give
                // types 1, 0, 1, 0, 1; arr of 1 and sdata of 4 give 1, 0, 0, 0, 0.
                for(int i = 0; i < iLoopCount; i++){
                    if ( (i%2) == 0){
                        if (arrOrder1.size() > 0){
                            iTempIndex =  rGen.nextInt(arrOrder1.size());
                            aOrder.add(arrOrder1.get(iTempIndex));
                            aType.add(1);//随机题目
                            arrOrder1.remove(iTempIndex);


                            // aOrder.get(i) is the entry just added, since each step appends
                            // exactly one. An empty sQuestion marks an item whose content is not
                            // loaded yet, so its step index is queued for the batch read below.
                            if ( arr.get(aOrder.get(i)).sQuestion.length() > 0){
                                //draw nothing
                            }else{
                                arrQuestionInPractice.add(i);//loop index value
                            }
                        }else{
                            iTempIndex =  rGen.nextInt(arrOrder2.size());
                            aOrder.add(arrOrder2.get(iTempIndex));
                            aType.add(  0);//基本题目
                            arrOrder2.remove( iTempIndex);

                            if (sdata.get(aOrder.get(i)).sQuestion.length() > 0){
                                //draw nothing
                            }else{
                                arrQuestionInPractice.add(i);//loop index value
                            }
                        }
                    }else{
                        if (arrOrder2.size() > 0){
                            iTempIndex =  rGen.nextInt(arrOrder2.size());
                            aOrder.add(arrOrder2.get(iTempIndex));
                            aType.add(0);
                            arrOrder2.remove(iTempIndex);

                            if (sdata.get(aOrder.get(i)).sQuestion.length() > 0){
                                //draw nothing
                            }else{
                                arrQuestionInPractice.add(i);//loop index value
                            }
                        }else{
                            iTempIndex =  rGen.nextInt(arrOrder1.size());
                            aOrder.add(arrOrder1.get(iTempIndex));
                            aType.add(1);
                            arrOrder1.remove(iTempIndex);

                            if (arr.get(aOrder.get(i)).sQuestion.length() > 0){
                                //draw nothing
                            }else{
                                arrQuestionInPractice.add(i);//loop index value
                            }
                        }
                    }
                }

                break;
            }
            case 2://随机练习
                //设定arrOrder1
                iTotalCount = arr.size();
                for(int i = 0; i < iTotalCount; i++)
                    arrOrder1.add(i);

                for(int i = 0; i < iLoopCount; i++){
                    iTempIndex =  rGen.nextInt(arrOrder1.size());
                    aOrder.add(arrOrder1.get(iTempIndex));
                    aType.add(1);
                    arrOrder1.remove(iTempIndex);

                    if (arr.get(aOrder.get(i)).sQuestion.length() > 0){
                        //draw nothing
                    }else{
                        arrQuestionInPractice.add(i);//loop index value
                    }
                }

                break;
            case 3: //基本练习，混合本unit的新课中的数据
                //设定arrOrder1
                iTotalCount = sdata.size();
                for(int i = 0; i < iTotalCount; i++)
                    arrOrder1.add(i);

                for(int i = 0; i < iLoopCount; i++){
                    iTempIndex =  rGen.nextInt(arrOrder1.size());
                    aOrder.add(arrOrder1.get(iTempIndex));
                    aType.add(  0);

                    arrOrder1.remove(iTempIndex);

                    if (sdata.get(aOrder.get(i)).sQuestion.length() > 0){
                        //draw nothing
                    }else{
                        arrQuestionInPractice.add(i);//loop index value
                    }
                }

                break;
            case 4: //基本，自定义练习。

                break;
        }

        if (arrQuestionInPractice.size() > 0){
            //只从数据库中读出本次练习中部分练习的内容。  查询条件是用;组成的。
            String sTempSentenceList = "";
            // Practice numbers are joined with ';' in queue order, e.g. "12;40;7".
            List<PracticeData> aData = new ArrayList<PracticeData>();
            for(int i = 0; i < arrQuestionInPractice.size(); i++){
                if (i > 0)
                    sTempSentenceList += ";";
                PracticeData  objOneSentencePractice;

                int      iTemp = 0;
                if (aType.get(arrQuestionInPractice.get(i)) == 0)
                    objOneSentencePractice = sdata.get(aOrder.get(arrQuestionInPractice.get(i)));
                else
                    objOneSentencePractice = arr.get(aOrder.get(arrQuestionInPractice.get(i)));
                iTemp = objOneSentencePractice.iPracticeNumber;
                sTempSentenceList += String.format("%d", iTemp);
            }

            IdiomDataAccess  m_objDataAccess = new IdiomDataAccess(con);
            m_objDataAccess.readPracticesByPracticeNumbers(sTempSentenceList, aData);

            // The i-th returned record is paired with the i-th queued step, so this depends on
            // readPracticesByPracticeNumbers returning records in list order. Fields are written
            // into the very PracticeData objects held by arr or sdata, so callers see the loaded
            // content through those lists.
            for(int i = 0; i < aData.size(); i++){
                PracticeData  objOneSentencePractice = aData.get(i);
                int     iIndex = arrQuestionInPractice.get(i);//loop index value
                int     iTemp = aOrder.get(iIndex);

                PracticeData  objOneSentencePracticeTemp;
                if (aType.get(iIndex) == 0)
                    objOneSentencePracticeTemp = sdata.get(iTemp);
                else
                    objOneSentencePracticeTemp = arr.get(iTemp);

                objOneSentencePracticeTemp.sQuestion    = objOneSentencePractice.sQuestion   ;
                objOneSentencePracticeTemp.sOptions    	= objOneSentencePractice.sOptions   ;
                objOneSentencePracticeTemp.iSubgroup    = objOneSentencePractice.iSubgroup   ;
                objOneSentencePracticeTemp.iCorrectAnswer    = objOneSentencePractice.iCorrectAnswer   ;
                objOneSentencePracticeTemp.iAnswerWordNumber    = objOneSentencePractice.iAnswerWordNumber   ;
            }
        }



        return  iResult;
    }

    /**
     * Shortens the text inside the first parenthesis pair to iCutLimit characters plus "...",
     * keeping the closing parenthesis and what follows. Example: "ab(cdefgh)ij" with limit 3 has
     * '(' at 2 and ')' at 9, inner length 6 > 3, so the result is "ab(cde" + "..." + ")ij". A '('
     * at index 0, a missing ')', or inner text no longer than the limit leaves the string
     * unchanged.
     */
    public static String processParenthesisInIdiom(String son, int iCutLimit)
    {
        String strResult = son;

        int iStartIndex = strResult.indexOf("(");
        if ((iStartIndex > 0)){

            int iEndIndex = strResult.indexOf(")",iStartIndex + 1);
            if ((iEndIndex > 0)&&((iEndIndex - iStartIndex -1) > iCutLimit)){

                strResult = String.format("%s...%s",
                        strResult.substring(0,iStartIndex + iCutLimit + 1),
                        strResult.substring(iEndIndex));
            }

        }

        return strResult;
    }
}
