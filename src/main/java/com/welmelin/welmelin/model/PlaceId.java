/*
 * Response holding status, state, msg and a nested place id.
 */
package com.welmelin.welmelin.model;

//status        |string|any||
//data.place_id        |string|any|地点id|

public class PlaceId {
        public String status;
        public String state;
        public DATA data;
        public String msg;

        static class DATA{
            public String place_id;
        }

        public String getPlaceId(){
            // Throws NullPointerException if data is null.
            return data.place_id;
        }
}
