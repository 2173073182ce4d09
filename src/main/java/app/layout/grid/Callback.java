/*
 * Single-method visitor that receives one IndexedValue on each visit call.
 */
package app.layout.grid;

interface Callback
{
   void visit(IndexedValue miw);
}
