/**
 * Bundles an integer value with four Side references given at construction.
 */
class Stone {
	int value;
	Side s1,s2,s3,s4;
	public Stone(int v,Side s1,Side s2,Side s3,Side s4) {
		value=v;
		this.s1=s1;
		this.s2=s2;
		this.s3=s3;
		this.s4=s4;
	}
}
