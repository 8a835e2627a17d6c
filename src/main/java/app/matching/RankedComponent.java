/*
 * A ComponentMatchable that carries a component name, a settable title, a rank and a weight fixed
 * at construction.
 */
package app.matching;

public class RankedComponent implements ComponentMatchable
{
    public String title;
    public int rank;
    public int weight;
    public String componentName;
    
    public RankedComponent(final String componentName, int rank, final int n) {
        this.rank = 0;
        this.weight = 0;
        this.componentName = componentName;
        this.rank = rank;
        // Weight counts down from 9, so n = 0 gives 9 and n = 4 gives 5; rank was zeroed above and
        // is then overwritten with the argument.
        this.weight = 9 - n;
    }
    
    @Override
    public String getComponentName() {
        return this.componentName;
    }
    
    @Override
    public String getTitle() {
        return this.title;
    }
    
    @Override
    public void setTitle(final String title) {
        this.title = title;
    }
}
