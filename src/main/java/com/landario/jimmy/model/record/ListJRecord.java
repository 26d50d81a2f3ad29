/*
 * A list of ModelJRecord that keeps a parallel list of their ids, so contains(id) checks ids
 * without reading records. Constructors, setJRecords, the lockAddAll variants and lockRemove
 * rebuild that id list with syncIds after changing contents. The single-item lockAdd calls append
 * the id directly, and lockClear empties both lists. Other helpers find records by id or by day,
 * mark standard records and move them to the front. The lock-prefixed methods and getByYMD
 * synchronize on the list itself.
 */
package com.landario.jimmy.model.record;

import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.LogUtil;

import java.util.Collection;

public class ListJRecord extends Lst<ModelJRecord>{

    private Lst<Long> m_recipeIds = Lst.of();

    private ListJRecord m_instance = this;


    public ListJRecord(){
        super();
    }

    public ListJRecord(Lst<ModelJRecord> lst){
        this.addAll(lst);
        syncIds();
    }


    public ListJRecord(ModelJRecord... records){
        this.addAll(records);
        syncIds();
    }

    public void setJRecords(Lst<ModelJRecord> lst){
        m_instance = this;
        m_instance.clear();
        m_instance.addAll(lst);
        syncIds();
    }

    /**
     * Rebuilds m_recipeIds from scratch in list order; after a bulk change it must run, or
     * contains(id) answers from stale ids.
     */
    private void syncIds(){
        m_recipeIds.clear();
        m_instance.forEach((index, jRecord)->{
            m_recipeIds.add(jRecord.getId());
        });
    }

    public boolean contains(long id){
        return  m_recipeIds.contains(id);
    }

    /**
     * Sets the standard flag on every record whose id equals id and clears it on all others. If no
     * record has that id, it logs and leaves every flag unchanged.
     */
    public void setStdById(long id){
        ModelJRecord target = getById(id);
        if(target == null){
            LogUtil.e(ListJRecord.class, " Record not found, id = " + id);
            return;
        }

        m_instance.map(((index, item) -> {
            item.setStandard(item.getId() == id);

            return item;
        }));
    }

    /**
     * The scan does not stop at a match, so with duplicate ids the last match wins; it returns
     * null when none matches.
     */
    public ModelJRecord getById(long id){
        ModelJRecord target = null;

        for (ModelJRecord item : m_instance.toList()){
            if (item.getId() == id) target = item;
        }

        return target;
    }

    /**
     * Matches by comparing the string forms of each record's creation day and ymd. The new list's
     * ids are synced so that contains works on the subset.
     */
    public synchronized ListJRecord getByYMD(YMD ymd){
        ListJRecord result = new ListJRecord();

        for (ModelJRecord item : m_instance.toList()){
            if (item.getCreated_time().ymd().toString().equals(ymd.toString())){
                result.add(item);
            }
        }

        result.syncIds();
        return result;
    }

    @Override
    public void println_d(String filter) {
        m_instance.forEach(((index, item) -> item.println_debug(filter + ", " + index + ". ")));
    }

    public void println_byIdDateStd(String filter){
        m_instance.forEach(((index, item) -> item.println_byIdDateStd(filter + ", " + index + ". ")));
    }

    public Lst<ModelJRecord> toLst(){
        return m_instance;
    }

    /**
     * Gathers standard records into sub, removes them from this list, then adds sub at the front,
     * so standard records come first.
     */
    public ListJRecord sortByStd(){
        ListJRecord sub = new ListJRecord();

        return (ListJRecord) m_instance
                .forEach((index, item) ->{
                    sub.addAllIf(item.isStandard(), item);
                }).removeIf((element)->{
                    return element.isStandard();
                }).addAllToFirst(sub);
    }

    public int getStdSize(){
        int count = 0;

        for (ModelJRecord item : m_instance.toList()){
            if (item.isStandard()) count ++;
        }
        return count;
    }

    public ListJRecord stdRecords(){
        return (ListJRecord) m_instance.removeIf((record)->{
            return !record.isStandard();
        });
    }

    public synchronized ListJRecord lockAdd(int pos, ModelJRecord e) {
        m_recipeIds.add(e.getId());
        return (ListJRecord) m_instance.add(pos, e);
    }

    public synchronized ListJRecord lockAdd(ModelJRecord e){
        m_recipeIds.add(e.getId());
        return (ListJRecord) m_instance.add(e);
    }

    public synchronized ListJRecord lockAddAll(ModelJRecord... values){
        ListJRecord result =  (ListJRecord) m_instance.addAll(values);
        syncIds();
        return result;
    }

    public synchronized ListJRecord lockAddAll(Lst<ModelJRecord> lst){
        ListJRecord result = (ListJRecord) m_instance.addAll(lst);
        syncIds();
        return result;
    }

    public synchronized ListJRecord lockAddAll(Collection<ModelJRecord> collection){
        ListJRecord result = (ListJRecord) m_instance.addAll(collection);
        syncIds();
        return result;
    }

    public synchronized ModelJRecord lockGet(int i){
        return m_instance.get(i);
    }

    public synchronized void lockClear(){
        m_instance.clear();
        m_recipeIds.clear();
    }

    public synchronized void lockRemove(int i){
        m_instance.remove(i);
        syncIds();
    }

}
