/*
 * Persists list items in an embedded db4o database, and reads or deletes the stored objects of one
 * class. Each method gets the container from DBHelper.accessDb4o and calls DBHelper.closeDb4o in
 * its finally block, so the container is fetched and closed once per call and no method leaves
 * work open for the next. Exceptions are logged through MULog and printed, not rethrown.
 */
package com.tortemex.sdk.dao;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.tortemex.sdk.db4o.DBHelper;
import com.tortemex.sdk.model.IFListItem;
import com.tortemex.sdk.util.MULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListDAO<T extends IFListItem> {

	/**
	 * Raw class that selectAll and removeAll query for; the insert methods ignore it and store any
	 * IFListItem.
	 */
	private Class classOfT;
	
	public ListDAO(Class classOfT) {
		this.classOfT = classOfT;
	}

	/**
	 * Stores each item of the list within one container session; an exception ends the loop, so
	 * items after the failing one are not stored.
	 */
	public void insertAll(List<? extends IFListItem> list) {
		
		try {
			ObjectContainer db = DBHelper.accessDb4o();
			for(IFListItem item : list){
				db.store(item);
				System.out.println("db4o stored:" + item);
			}
		} catch (Exception e) {
			MULog.e("Exception", e.toString());
			e.printStackTrace();
		} finally {
			DBHelper.closeDb4o();
		}
	}
	
	public void insertItem(IFListItem item) {
		try {
			ObjectContainer db = DBHelper.accessDb4o();
			db.store(item);
			System.out.println("db4o stored:" + item);
		} catch (Exception e) {
			MULog.e("Exception", e.toString());
			e.printStackTrace();
		} finally {
			DBHelper.closeDb4o();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<T> selectAll(){
		
		try {
			ObjectContainer db = DBHelper.accessDb4o();

			ObjectSet<T> result = db.query(classOfT);
			List<T> list = new ArrayList<T>();
			
			Iterator<T> iterator = result.iterator();
			while(iterator.hasNext()){
				T item = iterator.next();
				System.out.println("db4o query:" + item); 
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			MULog.e("Exception", e.toString());
			e.printStackTrace();
		} finally {
			DBHelper.closeDb4o();
		}
		// Reached only after a caught exception, so callers must handle null as well as an empty
		// list.
		return null;
	}

	@SuppressWarnings("unchecked")
	public void updateItem(IFListItem oldItem, IFListItem newItem) {

		try {
			ObjectContainer db = DBHelper.accessDb4o();

			ObjectSet<T> objSet = db.queryByExample(oldItem);

			// the matching item is looked up but not changed
			IFListItem item = objSet.next();
		} catch (Exception e) {
			MULog.e("Exception", e.toString());
			e.printStackTrace();
		} finally {
			DBHelper.closeDb4o();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void removeItem(IFListItem item) {
		try {
			ObjectContainer db = DBHelper.accessDb4o();

			// Query by example: the fields set on item act as constraints, and only the first
			// match is deleted even when several stored objects match.
			ObjectSet<T> objSet = db.queryByExample(item);

			T target = objSet.next();
			db.delete(target);
			System.out.println("db4o delete:" + item);
		} catch (Exception e) {
			MULog.e("Exception", e.toString());
			e.printStackTrace();
		} finally {
			DBHelper.closeDb4o();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void removeAll() {
		
		try {
			ObjectContainer db = DBHelper.accessDb4o();
			
			ObjectSet<T> result = db.query(classOfT);
			
			Iterator<T> iterator=result.iterator();
			 while(iterator.hasNext()){
				 T item = iterator.next();
				 db.delete(item);
				 System.out.println("db4o delete:" + item);
			 }
		} catch (Exception e) {
			MULog.e("Exception", e.toString());
			e.printStackTrace();
		} finally {
			DBHelper.closeDb4o();
		}
		
	}
}
